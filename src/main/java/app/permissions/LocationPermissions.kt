/*
 * hasPermission combines two checks: the scope test in PermissionDialogs.isScopeGranted, and a
 * test that the exact permission for the accuracy is held. Both go through checkSelfPermission in
 * isHeld. isGpsEnabled and isBluetoothEnabled read system services and return false when a service
 * is missing. PermissionDialogs also shows the denial notice through DialogHelper.
 */
package app.permissions

import android.Manifest
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import eu.norvitix.wallet.R
import eu.norvitix.wallet.utils.DialogHelper

/**
 * The app's location permission checks and the state of the services that location notifications
 * need. The enums travel in intent extras, so they are Serializable (Kotlin enums are).
 */
object LocationPermissions {
    enum class PermissionScope {
        Foreground, Background
    }

    enum class PermissionAccuracy {
        Coarse, Fine
    }

    /**
     * True when the scope is granted and the permission of the accuracy is held. Before Android 10
     * there is no separate background permission, so a foreground grant covers Background.
     */
    @JvmStatic
    fun hasPermission(context: Context, scope: PermissionScope, accuracy: PermissionAccuracy): Boolean {
        // Example: only coarse is granted and Fine is asked for. The Foreground scope passes on
        // coarse, but isHeld on the fine permission fails, so the result is false.
        val permission = when (accuracy) {
            PermissionAccuracy.Coarse -> Manifest.permission.ACCESS_COARSE_LOCATION
            PermissionAccuracy.Fine -> Manifest.permission.ACCESS_FINE_LOCATION
        }
        return PermissionDialogs.isScopeGranted(context, scope) && isHeld(context, permission)
    }

    /** Location services switched on in the system settings. */
    @JvmStatic
    fun isGpsEnabled(context: Context): Boolean {
        // getSystemService may return null, so the cast is nullable and a missing manager counts
        // as disabled.
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager)
    }

    /** False also when the device has no Bluetooth adapter. */
    @JvmStatic
    fun isBluetoothEnabled(context: Context): Boolean {
        // A null manager or a null adapter makes the chain null, and null == true is false.
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?
        return bluetoothManager?.adapter?.isEnabled == true
    }

    private fun isHeld(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    object PermissionDialogs {
        /** Tells the user that location notifications need the permission that was denied. */
        @JvmStatic
        fun showPermissionDeniedDialog(context: Context, listener: DialogInterface.OnClickListener) {
            // The title is empty, and the listener receives the dialog's button click.
            DialogHelper.showInfoDialog(context, "", context.getString(R.string.loc_permission_denied_message), listener)
        }

        /** Foreground: fine or coarse is held. Background: the background permission (Android 10+). */
        @JvmStatic
        fun isScopeGranted(context: Context, scope: PermissionScope): Boolean = when (scope) {
            PermissionScope.Foreground -> isHeld(context, Manifest.permission.ACCESS_FINE_LOCATION) ||
                isHeld(context, Manifest.permission.ACCESS_COARSE_LOCATION)
            // Example: on Android 9 with fine location held, Background falls back to the
            // Foreground check and is true.
            PermissionScope.Background -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isHeld(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else {
                // This recursion ends at once, since the Foreground branch never recurses.
                isScopeGranted(context, PermissionScope.Foreground)
            }
        }
    }
}
