/*
 * Checks under Robolectric that the app class runs at start and opens its database.
 */
package jp.evnotix.evnotix

import jp.evnotix.evnotix.util.OrmaSingleton
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EvnotixApplicationTest {
    @Test
    fun startCreatesTheAppWhichOpensItsDatabase() {
        assertTrue(RuntimeEnvironment.getApplication() is EvnotixApplication)
        // getOrmaDB throws until init runs, so this empty read proves startup opened the database.
        assertTrue(OrmaSingleton.getOrmaDB().selectFromFontFile().toList().isEmpty())
    }
}
