/*
 * Makes sure that the device services a caller needs (location, Bluetooth or both) are switched
 * on, asks the user to turn on any that are off, and returns whether they ended up on. onCreate
 * reads the request kind and checks both services. It then either finishes at once with true or
 * calls request with the service that is still needed. Location goes through a confirm dialog and
 * then a Play services settings check, whose resolvable failure launches the system's resolution
 * screen. Bluetooth goes through a confirm dialog and then the system enable request. For Both,
 * the success of the location step leads into promptEnableBluetooth, and every exit writes its
 * outcome with setServiceResult before finish.
 */
package eu.norvitix.wallet.permissions.ui

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import eu.norvitix.wallet.utils.DebugLog
import eu.norvitix.wallet.utils.DialogHelper
import app.permissions.LocationPermissions
import eu.norvitix.wallet.R

class RequestLocationServiceActivationActivity : AppCompatActivity() {
    companion object {
        const val ParamRequest = "ParamRequest"
        const val ParamServiceEnabled = "ParamServiceEnabled"
    }

    /**
     * Request kind sent in ParamRequest. Both is also the default when the extra is missing or
     * holds another type.
     */
    enum class ServiceRequest {
        Gps, Bluetooth, Both
    }

    private var serviceRequest = ServiceRequest.Both

    /**
     * Resolution launcher for a Gps request; its result ends the activity.
     */
    private val locationEnabledLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            handleLocationEnabled(result)
        }

    private fun handleLocationEnabled(result: ActivityResult) {
        DebugLog.logDebug(
            obj = this,
            methodName = "location enabled",
            msg = (Activity.RESULT_OK == result.resultCode).toString()
        )
        setServiceResult(Activity.RESULT_OK == result.resultCode)
        finish()
    }

    /**
     * Resolution launcher for a Both request, where Bluetooth still follows after location.
     */
    private val locationEnabledFirstLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            handleLocationEnabledFirst(result)
        }

    private fun handleLocationEnabledFirst(result: ActivityResult) {
        DebugLog.logDebug(
            obj = this,
            methodName = "location enabled first",
            msg = (Activity.RESULT_OK == result.resultCode).toString()
        )
        // Only an accepted location resolution moves on to Bluetooth. A refusal ends with false,
        // and Bluetooth is never asked for.
        if (Activity.RESULT_OK == result.resultCode) {
            promptEnableBluetooth()
        } else {
            setServiceResult(false)
            finish()
        }
    }

    /**
     * Runs the system Bluetooth enable screen; its RESULT_OK is taken to mean that Bluetooth is
     * now on.
     */
    private val bluetoothEnableLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleBluetoothEnabled(result)
        }

    private fun handleBluetoothEnabled(result: ActivityResult) {
        DebugLog.logDebug(
            obj = this,
            methodName = "bluetooth enabled",
            msg = (Activity.RESULT_OK == result.resultCode).toString()
        )
        setServiceResult(Activity.RESULT_OK == result.resultCode)
        finish()
    }

    private fun promptEnableBluetooth() {
        // Ensures Bluetooth is available on the device and it is enabled. If not,
        // displays a dialog requesting user permission to enable Bluetooth.
        val bluetoothAdapter: BluetoothAdapter? = (getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // isEnabled == false is true only for an adapter that is present and off. A null adapter
        // falls to the else branch and returns false.
        if (bluetoothAdapter?.isEnabled == false) {
            DialogHelper.showOkCancelDialog(
                fragmentActivity = this,
                title = "",
                message = getString(R.string.bluetooth_enable_message),
                listenerYes = { _, _ ->
                    onBluetoothConfirmed()
                },
                listenerNo = { _, _ ->
                    onBluetoothDenied()
                })
        } else {
            // Already on, or no adapter at all: nothing to ask.
            setServiceResult(bluetoothAdapter != null)
            finish()
        }
    }

    private fun requestLocationSettings(onSuccess: () -> Unit, serviceRequest: ServiceRequest) {
        // The request only describes the accuracy that the device settings are checked against.
        // 5000L is its interval in milliseconds, and no location updates are started here.
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_HIGH_ACCURACY, 5000L
        ).build()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)
        // The check is asynchronous. On success the settings already fit, so onSuccess runs with
        // no system screen.
        val task = client.checkLocationSettings(builder.build())
        task.addOnSuccessListener {
            onSuccess()
        }
        task.addOnFailureListener { exception ->
            handleLocationSettingsFailure(serviceRequest, exception)
        }
    }

    /**
     * serviceRequest here is the argument, not the field. For Both started with location and
     * Bluetooth off it is Both. A Both request with only location off arrives as Gps and so ends
     * after location.
     */
    private fun handleLocationSettingsFailure(serviceRequest: ServiceRequest, exception: Exception) {
        if (exception is ResolvableApiException) {
            try {
                // The exception's resolution is a PendingIntent for the system screen that lets
                // the user change the location settings.
                val intentSenderRequest =
                    IntentSenderRequest.Builder(exception.resolution).build()

                when(serviceRequest) {
                    ServiceRequest.Both  -> {
                        locationEnabledFirstLauncher.launch(intentSenderRequest)
                    }
                    ServiceRequest.Gps -> {
                        locationEnabledLauncher.launch(intentSenderRequest)
                    }
                    else -> {
                        setServiceResult(false)
                        finish()
                    }
                }
            } catch (sendEx: IntentSender.SendIntentException) {
                // Ignore the error.
                setServiceResult(false)
                finish()
            }
        } else {
            // Not resolvable here, e.g. without the Play services app: location stays off.
            setServiceResult(false)
            finish()
        }
    }

    /**
     * The argument decides which steps run, while the field still decides what setServiceResult
     * reports.
     */
    private fun request(request: ServiceRequest) {
        when (request) {
            ServiceRequest.Gps -> {
                // Ensures Location is enabled on the device. If not,
                // displays a dialog requesting user permission to enable Location.
                showLocationServiceDialog(
                    onSuccess = {
                        setServiceResult(enabled = true)
                        finish()
                    },
                    serviceRequest = request)
            }
            ServiceRequest.Bluetooth -> {
                promptEnableBluetooth()
            }
            ServiceRequest.Both -> {
                showLocationServiceDialog(
                    onSuccess = {
                        promptEnableBluetooth()
                    },
                    serviceRequest = request)
            }
        }
    }

    /**
     * RESULT_OK is used whether or not the service was enabled. ParamRequest carries the field
     * read in onCreate, so a Both request reduced to Gps still reports Both.
     */
    private fun setServiceResult(enabled: Boolean) {
        val intent: Intent = Intent().apply {
            putExtra(ParamRequest, serviceRequest)
            putExtra(ParamServiceEnabled, enabled)
        }
        setResult(Activity.RESULT_OK, intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)
        // Android 13 and above use the typed lookup, and older versions the deprecated one with a
        // safe cast. A null result leaves the default, Both.
        this?.intent?.let { intent ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(
                    ParamRequest,
                    ServiceRequest::class.java
                )
            } else {
                intent.getSerializableExtra(ParamRequest)
                        as? ServiceRequest
            }?.also { type -> serviceRequest = type }
        }
        DebugLog.logDebug(obj = this, methodName = "request", msg = serviceRequest.toString())

        val locationEnabled = LocationPermissions.isGpsEnabled(this)
        val bluetoothEnabled = LocationPermissions.isBluetoothEnabled(this)
        // Both services are requested together only when both are off; otherwise only the missing one
        if ((serviceRequest != ServiceRequest.Gps || locationEnabled) &&
            (serviceRequest != ServiceRequest.Bluetooth || bluetoothEnabled) &&
            (serviceRequest != ServiceRequest.Both || locationEnabled || bluetoothEnabled)
        ) {
            // Example: Both with location off and Bluetooth on passes the outer test because
            // Bluetooth is on, then asks only for location here. With both off, the outer test
            // fails and request(Both) asks for both.
            if (serviceRequest == ServiceRequest.Both && !locationEnabled) {
                request(ServiceRequest.Gps)
                return
            }
            if (serviceRequest == ServiceRequest.Both && !bluetoothEnabled) {
                request(ServiceRequest.Bluetooth)
                return
            }
            // Reached only when every requested service is already on.
            setServiceResult(true)
            finish()
        } else {
            request(serviceRequest)
        }

    }

    private fun onLocationRequestDenied() {
        setServiceResult(false)
        finish()

    }

    private fun onBluetoothDenied() {
        setServiceResult(false)
        finish()
    }

    /**
     * Launches the system dialog that asks to turn Bluetooth on; handleBluetoothEnabled receives
     * the answer.
     */
    private fun onBluetoothConfirmed() {
        bluetoothEnableLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
    }

    /**
     * OK starts the settings check, while Cancel finishes with false without any check.
     */
    private fun showLocationServiceDialog(onSuccess: () -> Unit, serviceRequest: ServiceRequest) {
            DialogHelper.showOkCancelDialog(
                fragmentActivity = this,
                title = "",
                message = getString(R.string.location_enable_message),
                listenerYes = { _, _ ->
                    requestLocationSettings(onSuccess, serviceRequest)
                },
                listenerNo = { _, _ ->
                    onLocationRequestDenied()
                })
    }
}
