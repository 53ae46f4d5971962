/*
 * Asks the user for the location permission scope and accuracy named in the starting intent and
 * hands back whether they were granted. onCreate reads the scope, the accuracy and an optional
 * Bundle from the extras. If LocationPermissions.hasPermission already holds, it returns at once.
 * Otherwise it picks one request path by API level: fine plus coarse on Android 11 and above, one
 * combined list on Android 10, and fine alone below that. Each path ends in its own result
 * handler, which either finishes with the outcome or first shows a denial dialog whose button
 * finishes with false. Each finish is preceded by setPermissionResult, so the result code is
 * RESULT_OK and the outcome is read from ParamPermissionGranted.
 */
package eu.norvitix.wallet.permissions.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import eu.norvitix.wallet.utils.DebugLog
import eu.norvitix.wallet.utils.DialogHelper
import app.permissions.LocationPermissions
import app.permissions.LocationPermissions.PermissionDialogs
import eu.norvitix.wallet.R

/**
 * Deprecation is suppressed for the untyped getSerializableExtra calls that onCreate uses below
 * Android 13.
 */
@Suppress("DEPRECATION")
class LocationPermissionActivity : AppCompatActivity() {
    /**
     * Intent extra keys. The first three are read from the starting intent, and all four are
     * written into the result, so the caller gets its own type, precision and appendix back next
     * to the grant flag.
     */
    companion object {
        const val ParamPermissionType = "ParamPermissionType"
        const val ParamPrecision = "ParamPrecision"
        const val ParamAppendix = "ParamAppendix"
        const val ParamPermissionGranted = "ParamPermissionGranted"
    }

    /**
     * These defaults stay when the starting intent lacks the extra or holds a value of another
     * type.
     */
    private var permissionType = LocationPermissions.PermissionScope.Foreground
    private var precision = LocationPermissions.PermissionAccuracy.Coarse
    /**
     * Not inspected here; it is only carried from the starting intent into the result.
     */
    private var appendix: Bundle? = null

    /**
     * Registered while the activity is constructed, since the Activity Result API needs
     * registration before the activity reaches STARTED. Only the path below Android 10 uses it.
     */
    private val fineLocationLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            handleFineResult(isGranted)
        }

    /**
     * The requested scope and accuracy are not checked here: the fine grant alone decides the
     * outcome.
     */
    private fun handleFineResult(isGranted: Boolean) {
        DebugLog.logDebug(
            obj = this, methodName = "location permission",
            msg = "granted - $isGranted"
        )
        if (!isGranted) {
            // On denial nothing is returned until the user presses the dialog's button; its
            // listener then writes false and finishes.
            PermissionDialogs.showPermissionDeniedDialog(context = this) { _, _ ->
                onFineDenied()
            }
        } else {
            setPermissionResult(true)
            finish()
        }
    }

    private fun onFineDenied() {
        setPermissionResult(false)
        finish()
    }

    /**
     * Used by the Android 10 path, where background and foreground permissions go in one system
     * request.
     */
    private val permissionsLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { dict ->
            handleCombinedResult(dict)
        }

    /**
     * This is the result path for API 29 only. granted follows the scope, and Foreground accepts
     * either fine or coarse. accuracyGranted follows the requested accuracy, and a key missing from dict
     * leaves its flag false. Only granted picks between the denial dialog and finishing, but the
     * value returned is accuracyGranted. For example, with Foreground and Fine, a user who allows only
     * coarse gets granted true and accuracyGranted false, so the result is false.
     */
    private fun handleCombinedResult(dict: Map<String, Boolean>) {
        var granted = false
        var accuracyGranted = false

        when (permissionType) {
            LocationPermissions.PermissionScope.Background -> {
                // For Background only the background key counts; the foreground keys from the same
                // request are not consulted for granted.
                dict[Manifest.permission.ACCESS_BACKGROUND_LOCATION]?.let { granted = it }
            }

            LocationPermissions.PermissionScope.Foreground -> {
                if (dict[Manifest.permission.ACCESS_FINE_LOCATION] == true ||
                    dict[Manifest.permission.ACCESS_COARSE_LOCATION] == true
                ) {
                    granted = true
                }
            }

            else -> {}
        }

        when (precision) {
            LocationPermissions.PermissionAccuracy.Coarse -> {
                dict[Manifest.permission.ACCESS_COARSE_LOCATION]?.let { accuracyGranted = it }
            }

            LocationPermissions.PermissionAccuracy.Fine -> {
                dict[Manifest.permission.ACCESS_FINE_LOCATION]?.let { accuracyGranted = it }
            }

            else -> {}
        }

        DebugLog.logDebug(
            obj = this, methodName = "location permission",
            msg = "type granted - $granted :: precision granted - $accuracyGranted"
        )
        if (!granted) {
            // The lambda runs after this method returns, but granted is false on this path, so
            // onCombinedDenied receives foregroundGranted false and returns false.
            PermissionDialogs.showPermissionDeniedDialog(context = this) { _, _ ->
                onCombinedDenied(
                    foregroundGranted = granted,
                    preciseGranted = accuracyGranted
                )
            }
        } else {
            setPermissionResult(accuracyGranted)
            finish()
        }
    }

    private fun onCombinedDenied(
        foregroundGranted: Boolean,
        preciseGranted: Boolean
    ) {
        setPermissionResult(foregroundGranted && preciseGranted)
        finish()
    }

    /**
     * Used on Android 11 and above, where fine and coarse are requested together and background
     * access needs its own later request.
     */
    private val foregroundPermissionsLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { dict ->
            handleForegroundResult(dict)
        }

    private fun handleForegroundResult(dict: Map<String, Boolean>) {
        DebugLog.logDebug(
            obj = this, methodName = "location permission",
            msg = "request foreground location permission"
        )
        // Only the requested accuracy decides here, not the scope. With Fine, a user who picks
        // approximate location gets fine false and coarse true, so granted is false and the denial
        // dialog follows; with Coarse the same answer passes.
        val granted = when (precision) {
            LocationPermissions.PermissionAccuracy.Coarse -> {
                dict[Manifest.permission.ACCESS_COARSE_LOCATION] == true
            }

            LocationPermissions.PermissionAccuracy.Fine -> {
                dict[Manifest.permission.ACCESS_FINE_LOCATION] == true
            }

            else -> false
        }
        if (granted) {
            // Background access is asked for only on a Background request that lacks it, in a
            // separate request, only after the user accepts the rationale dialog.
            if (permissionType == LocationPermissions.PermissionScope.Background &&
                !PermissionDialogs.isScopeGranted(
                    context = this,
                    scope = LocationPermissions.PermissionScope.Background
                )
            ) {
                // backgroundPermissionOptionLabel needs API 30, which holds because this handler
                // is reached only from the Android 11 and above request.
                val msg = getString(
                    R.string.loc_background_message, packageManager.backgroundPermissionOptionLabel.toString()
                )
                // The first listener starts the background request. The second finishes with false
                // even though foreground access was granted.
                DialogHelper.showTwoButtonDialog(
                    fragmentActivity = this,
                    title = getString(
                        R.string.loc_background_title
                    ),
                    message = msg,
                    resid1 = R.string.loc_background_allow,
                    resid2 = R.string.loc_background_deny,
                    { _, _ ->
                        onBackgroundRationaleConfirmed()
                    },
                    { _, _ ->
                        onForegroundBackgroundDenied()
                    })

            } else {
                // Reached for Foreground, or for Background when background access is already
                // held.
                setPermissionResult(true)
                finish()
            }
        } else {
            DebugLog.logDebug(
                obj = this, methodName = "location permission",
                msg = "foreground granted - $granted"
            )
            PermissionDialogs.showPermissionDeniedDialog(context = this) { _, _ ->
                onForegroundDenied()
            }
        }
    }

    private fun onForegroundDenied() {
        setPermissionResult(false)
        finish()
    }

    private fun onBackgroundRationaleConfirmed() {
        backgroundPermissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    private fun onForegroundBackgroundDenied() {
        DebugLog.logDebug(
            obj = this, methodName = "location permission",
            msg = "foreground granted but background denied"
        )
        setPermissionResult(false)
        finish()
    }

    /**
     * Second step of the Background flow on Android 11 and above; it is launched only from
     * onBackgroundRationaleConfirmed.
     */
    private val backgroundPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            handleBackgroundResult(isGranted)
        }

    private fun handleBackgroundResult(isGranted: Boolean) {
        DebugLog.logDebug(
            obj = this, methodName = "location permission",
            msg = "background granted - $isGranted"
        )
        if (!isGranted) {
            PermissionDialogs.showPermissionDeniedDialog(context = this) { _, _ ->
                onBackgroundDenied()
            }
        } else {
            // A background grant returns true without checking the accuracy again, since
            // handleForegroundResult already checked it.
            setPermissionResult(true)
            finish()
        }
    }

    private fun onBackgroundDenied() {
        setPermissionResult(false)
        finish()
    }

    private fun requestLocationPermissions() {
        // android 11 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Both permissions are asked for whatever the precision; handleForegroundResult then
            // checks only the one that precision names.
            foregroundPermissionsLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // For Fine, coarse is listed too. Example: Background with Fine asks for coarse, fine
            // and background in one system request, while Foreground with Coarse asks for coarse
            // alone.
            val accessTypes = ArrayList<String>()
            when (precision) {
                LocationPermissions.PermissionAccuracy.Fine -> {
                    accessTypes.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    accessTypes.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }

                LocationPermissions.PermissionAccuracy.Coarse -> {
                    accessTypes.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                }

                else -> {}
            }
            if (permissionType == LocationPermissions.PermissionScope.Background) {
                accessTypes.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                // The system request is launched only from this dialog's listener, after the user
                // confirms the rationale.
                DialogHelper.showAlertDialog(this, "", getString(R.string.loc_background_rationale))
                { _, _ -> launchPermissionRequest(accessTypes) }
            } else {
                permissionsLauncher.launch(accessTypes.toTypedArray())
            }
        } else {
            // Below Android 10 only fine is requested, whatever the precision or scope.
            fineLocationLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    private fun launchPermissionRequest(accessTypes: ArrayList<String>) {
        permissionsLauncher.launch(accessTypes.toTypedArray())
    }

    /**
     * The result code is RESULT_OK whether or not access was granted, so callers must read
     * ParamPermissionGranted. Scope, precision and appendix are the values read in onCreate.
     */
    private fun setPermissionResult(granted: Boolean) {
        val intent = Intent().apply {
            putExtra(ParamPermissionType, permissionType)
            putExtra(ParamPrecision, precision)
            putExtra(ParamAppendix, appendix)
            putExtra(ParamPermissionGranted, granted)
        }
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        // Android 13 and above use the typed lookup, and older versions use the deprecated one
        // with a safe cast. A missing or wrongly typed extra yields null, which keeps the default.
        this?.intent?.let { intent ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(
                    ParamPermissionType,
                    LocationPermissions.PermissionScope::class.java
                )
            } else {
                intent.getSerializableExtra(ParamPermissionType)
                        as? LocationPermissions.PermissionScope
            }?.also { type -> permissionType = type }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(
                    ParamPrecision,
                    LocationPermissions.PermissionAccuracy::class.java
                )
            } else {
                intent.getSerializableExtra(ParamPrecision)
                        as? LocationPermissions.PermissionAccuracy
            }?.also { prec -> precision = prec }

            appendix = intent.getBundleExtra(ParamAppendix)
        }
        DebugLog.logDebug(obj = this, methodName = "requested permission", msg = "$permissionType - $precision")
        // If access is already held, the activity finishes with true and shows nothing.
        if (LocationPermissions.hasPermission(
                this,
                permissionType,
                precision
            )
        ) {
            setPermissionResult(true)
            finish()
        } else {
            requestLocationPermissions()
        }
    }
}
