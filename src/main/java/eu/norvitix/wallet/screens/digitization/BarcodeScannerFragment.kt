/*
 * Runs a continuous barcode scanner in a digitization step and hands each accepted scan to
 * DigitizationViewModel.onBarcodeScanned. onCreate restores the torch flag and gets the view
 * model. onCreateView then takes the scanner binding from the base class, starts decoding into
 * barcodeCallback, builds the CaptureManager, configures the view from an IntentIntegrator scan
 * intent and observes the card result, whose program name replaces the binding text. The pause,
 * resume, save and destroy overrides forward to the CaptureManager, while torchOn follows the
 * scanner's torch callbacks and reaches the binding through updateTorch.
 */
package eu.norvitix.wallet.screens.digitization

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.AbstractScannerBinding
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import eu.norvitix.wallet.R
import eu.norvitix.wallet.utils.DialogHelper
import pass.ProgramInfo
import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import ui.digitization.BaseDigitizationFragment
import app.viewmodel.DigitizationViewModel
import app.viewmodel2.fragmentViewModelImpl

class BarcodeScannerFragment : BaseDigitizationFragment(), View.OnClickListener, DecoratedBarcodeView.TorchListener {
    private var scannerBinding: AbstractScannerBinding? = null
    private var barcodeManager: CaptureManager? = null
    private lateinit var digitizationViewModel: DigitizationViewModel
    private var torchOn: Boolean = false
    private lateinit var scanIntegrator: IntentIntegrator

    override fun getFragmentSubtitle() = 0

    override fun getLayoutResId(): Int {
        return R.layout.fragment_digitization_barcode_scanner
    }

    override fun getMenuResId(): Int {
        return R.menu.menu_digitization_wizard
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ret = super.onCreateView(inflater, container, savedInstanceState)

        // The cast throws if the base class inflated a layout whose binding is not
        // AbstractScannerBinding.
        scannerBinding = getBinding() as AbstractScannerBinding
        // barcodeCallback is a property set during construction, so it is already non-null here.
        // Results keep arriving until decoding is paused.
        scannerBinding?.scannerView?.decodeContinuous(barcodeCallback)
        scannerBinding?.scannerView?.setTorchListener(this)

        // The manager is built after scannerBinding is set so it receives the scanner view. If scannerBinding
        // is null, it gets null.
        this.barcodeManager = CaptureManager(requireActivity(), scannerBinding?.scannerView)
        scanIntegrator = IntentIntegrator.forSupportFragment(this)
        scanIntegrator.setBeepEnabled(false)
        scanIntegrator.setOrientationLocked(false)

        // The view reads its settings from the intent the integrator builds, so the integrator
        // must be configured first.
        scannerBinding?.scannerView?.initializeFromIntent(scanIntegrator.createScanIntent())
        scannerBinding?.setClickListener(this)

        // This text stays until the observed card delivers a ProgramInfo, whose name
        // showScanResult writes here.
        scannerBinding?.setText("test")

        // Each card the view model publishes goes through onViewModelResult to showScanResult.
        digitizationViewModel.observeCard(this) { onViewModelResult(it) }
        return ret
    }

    override fun onDestroyView() {
        // After this, every scannerBinding call is a no-op through its safe call.
        scannerBinding = null
        super.onDestroyView()
        barcodeManager?.onDestroy()
        barcodeManager = null
    }

    override fun onPause() {
        super.onPause()
        barcodeManager?.onPause()
        // setTorchOff also notifies the torch listener, so onTorchOff sets torchOn to false before
        // any later save.
        scannerBinding?.scannerView?.setTorchOff()
    }

    override fun onResume() {
        super.onResume()
        barcodeManager?.onResume()
        // This only refreshes the binding from torchOn. The camera torch itself is not switched on
        // here.
        updateTorch()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        barcodeManager?.onSaveInstanceState(outState)
        // The key must match the one read in onCreate. onResume pushes the restored value to the
        // binding through updateTorch.
        outState.putBoolean("IS_TORCH_ON", torchOn)
    }

    override fun onTorchOff() {
        torchOn = false
        updateTorch()
    }

    override fun onTorchOn() {
        torchOn = true
        updateTorch()
    }

    override fun onClick(v: View) {
        // Manual entry submits an empty CODE_128 barcode
        when (v.id) {
            R.id.enter_barcode_manually_btn -> digitizationViewModel.onBarcodeScanned(BarcodeFormat.CODE_128, "")
            // torchOn is not set here. It changes only in onTorchOff() and onTorchOn(), so the
            // label follows those overrides rather than the tap.
            R.id.torchBtn -> if(torchOn) scannerBinding?.scannerView?.setTorchOff() else scannerBinding?.scannerView?.setTorchOn()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A missing key reads as false.
            torchOn = savedInstanceState.getBoolean("IS_TORCH_ON")
        }

        // This must be assigned before onCreateView calls observeCard, or reading the lateinit throws.
        digitizationViewModel = fragmentViewModelImpl(null, DigitizationViewModel::class, null)
    }

    private fun updateTorch() {
        scannerBinding?.setTorchOn(torchOn)
    }

    /**
     * Handles each decoded result: empty text is ignored and scanning goes on. Otherwise the torch
     * is turned off, the manager is paused and the format is checked.
     */
    private val barcodeCallback = object : BarcodeCallback {
        override fun barcodeResult(result: BarcodeResult) {
            if(result.text.isNotEmpty()) {
                onTorchOff()
                // Pausing stops further decoding, so one code is handled per scan. Decoding starts
                // again only through the manager's onResume in this fragment's onResume.
                barcodeManager?.onPause()

                val barcodeCode = result.barcodeFormat
                // For example, a DATA_MATRIX result is not listed, so it counts as unsupported and
                // goes through the dialog.
                val isSupportedBarcode = when (barcodeCode) {
                    BarcodeFormat.AZTEC,
                    BarcodeFormat.CODE_128,
                    BarcodeFormat.PDF_417,
                    BarcodeFormat.QR_CODE,
                    BarcodeFormat.EAN_13,
                    BarcodeFormat.EAN_8,
                    BarcodeFormat.CODE_39,
                    BarcodeFormat.CODE_93 -> true
                    else -> false
                }

                if (!isSupportedBarcode) {
                    // An unsupported code is still forwarded with its format and text, but only
                    // when the dialog's callback runs.
                    DialogHelper.showAlertDialog(
                        context,
                        "",
                        getString(R.string.digitization_wizard_unsupported_barcode_dialog_msg),
                    ) { dialog, which -> submitBarcode(this@BarcodeScannerFragment, barcodeCode, result.text, dialog, which) }
                } else {
                    digitizationViewModel.onBarcodeScanned(barcodeCode, result.text)
                }
            }
        }

        override fun possibleResultPoints(resultPoints: List<ResultPoint>) {
        }

        // The dialog and which arguments are not used. The scan goes to the fragment's view model
        // whatever the dialog reports.
        private fun submitBarcode(
            fragment: BarcodeScannerFragment,
            barcodeCode: BarcodeFormat,
            content: String,
            dialog: DialogInterface?,
            which: Int
        ) {
            fragment.digitizationViewModel.onBarcodeScanned(barcodeCode, content)
        }
    }

    private fun onViewModelResult(programInfo: ProgramInfo) {
        showScanResult(programInfo)
    }

    private fun showScanResult(programInfo: ProgramInfo) {
        // A program with no readable name would still replace the text set in onCreateView.
        scannerBinding?.setText(programInfo.getName())
    }

    companion object
}
