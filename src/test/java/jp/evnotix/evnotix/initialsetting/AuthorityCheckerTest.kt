/*
 * Checks the lists getRequestedAuthorityTypes gives for a number and two flags; comparing whole
 * lists pins both which kinds appear and their order.
 */
package jp.evnotix.evnotix.initialsetting

import jp.evnotix.evnotix.initialsetting.AuthorityType.BLUETOOTH
import jp.evnotix.evnotix.initialsetting.AuthorityType.FELICA
import jp.evnotix.evnotix.initialsetting.AuthorityType.FELICA_CANNOT_BE_DETERMINED
import jp.evnotix.evnotix.initialsetting.AuthorityType.LOCATION
import jp.evnotix.evnotix.initialsetting.AuthorityType.NOTIFICATION
import jp.evnotix.evnotix.initialsetting.AuthorityType.WIFI
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBluetoothAdapter

@RunWith(RobolectricTestRunner::class)
class AuthorityCheckerTest {
    @Test
    fun givesEveryKindInFixedOrder() {
        // At 35, with the flags true then false, all five base kinds come back, FELICA last.
        assertEquals(listOf(NOTIFICATION, LOCATION, BLUETOOTH, WIFI, FELICA),
                AuthorityChecker.getRequestedAuthorityTypes(35, true, false))
    }

    @Test
    fun leavesOutKindsBelowTheirApiLevel() {
        // 18 gives just BLUETOOTH and WIFI, 22 adds NOTIFICATION first, and 25 adds LOCATION
        // second; none of them gives a FeliCa kind.
        assertEquals(listOf(BLUETOOTH, WIFI), AuthorityChecker.getRequestedAuthorityTypes(18, true, true))
        assertEquals(listOf(NOTIFICATION, BLUETOOTH, WIFI), AuthorityChecker.getRequestedAuthorityTypes(22, true, true))
        assertEquals(listOf(NOTIFICATION, LOCATION, BLUETOOTH, WIFI), AuthorityChecker.getRequestedAuthorityTypes(25, true, true))
    }

    @Test
    fun forcibleFelicaGivesCannotBeDeterminedOverFelica() {
        // From 26, the last flag true puts FELICA_CANNOT_BE_DETERMINED where FELICA would be.
        assertEquals(FELICA_CANNOT_BE_DETERMINED, AuthorityChecker.getRequestedAuthorityTypes(26, true, true).last())
    }

    @Test
    fun noBluetoothWithoutAnAdapter() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        // With the adapter unsupported and the second flag false, both BLUETOOTH and FELICA drop
        // out at 35.
        assertEquals(listOf(NOTIFICATION, LOCATION, WIFI), AuthorityChecker.getRequestedAuthorityTypes(35, false, false))
    }
}
