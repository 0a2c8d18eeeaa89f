/*
 * Builds the ordered list of authority types to request from an SDK level, two FeliCa flags and
 * whether the device reports a default Bluetooth adapter.
 */
package jp.evnotix.evnotix.initialsetting

import android.bluetooth.BluetoothAdapter
import android.os.Build

class AuthorityChecker {

    companion object {
        @JvmStatic
        fun getRequestedAuthorityTypes(
                sdkInt: Int,
                isFelicaEquipped: Boolean,
                isFelicaEquippedForcibly: Boolean
        ): List<AuthorityType> {
            // Entries are appended in a fixed order, so the list always runs notification,
            // location, Bluetooth, WiFi, FeliCa, minus skipped ones.
            val list = mutableListOf<AuthorityType>()

            // 通知(API LEVEL 19 以上)
            if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                list.add(AuthorityType.NOTIFICATION)
            }
            // 位置情報(API LEVEL 23 以上)
            if (sdkInt >= Build.VERSION_CODES.M) {
                list.add(AuthorityType.LOCATION)
            }
            // Bluetooth(アダプタがある場合のみ)
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                list.add(AuthorityType.BLUETOOTH)
            }
            // WiFi
            list.add(AuthorityType.WIFI)
            // FeliCa(API LEVEL 26 以上)
            if (sdkInt >= Build.VERSION_CODES.O && isFelicaEquippedForcibly) {
                list.add(AuthorityType.FELICA_CANNOT_BE_DETERMINED)
            } else if (sdkInt >= Build.VERSION_CODES.O && isFelicaEquipped) {
                list.add(AuthorityType.FELICA)
            }

            return list
        }
    }
}
