package eu.norvitix.wallet.screens.digitization

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import eu.norvitix.wallet.R
import eu.norvitix.wallet.databinding.FragmentDigitizationBarcodeScannerBinding
import eu.norvitix.wallet.utils.DialogHelper
import pass.ProgramInfo
import scanintent.ScannerIntentBuilder
import scanner.BarcodeCallback
import scanner.BarcodeResult
import ui.digitization.BaseDigitizationFragment
import app.viewmodel.DigitizationViewModel
import viewmodelext.fragmentViewModel

/**
 * Scans a barcode, checks its format, hands it to the view model, and shows the name of the
 * program that is returned.
 */
class BarcodeScannerFragment : BaseDigitizationFragment(), View.OnClickListener, DecoratedBarcodeView.TorchListener {
    private var binding2: FragmentDigitizationBarcodeScannerBinding? = null
    private var barcodeManager: CaptureManager? = null
    private lateinit var digitizationViewModel: DigitizationViewModel
    private var torchOn: Boolean = false
    private lateinit var permissionRequester: ScannerIntentBuilder

    override fun getSubtitleResId() = 0

    override fun getLayoutResId(): Int {
        return R.layout.fragment_digitization_barcode_scanner
    }

    override fun getMenuResId(): Int {
        return R.menu.menu_digitization_wizard
    }

    override fun C0(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val ret = super.C0(inflater, container, savedInstanceState)

        // The cast throws if the base class inflated a layout whose binding is not
        // FragmentDigitizationBarcodeScannerBinding.
        binding2 = binding as FragmentDigitizationBarcodeScannerBinding
        binding2?.scannerView?.b(barcodeCallback)
        binding2?.scannerView?.setTorchListener(this)

        // The manager is built after binding2 is set so it receives the scanner view. If binding2
        // is null, it gets null.
        this.barcodeManager = CaptureManager(p(), binding2?.scannerView)
        permissionRequester = ScannerIntentBuilder.forSupportFragment(this)
        permissionRequester.setBeepEnabled(false)
        permissionRequester.setOrientationLocked(false)

        binding2?.scannerView?.e(permissionRequester.createScanIntent())
        binding2?.setClickListener(this)

        binding2?.setText("test")

        // Every card emitted to this fragment replaces the label with the program name.
        digitizationViewModel.observeCard(this) { onViewModelResult(it) }
        return ret
    }

    override fun F0() {
        // After this, every binding2 call is a no-op through its safe call.
        binding2 = null
        super.F0()
        barcodeManager?.n()
        barcodeManager = null
    }

    override fun O0() {
        super.O0()
        barcodeManager?.o()
        binding2?.scannerView?.i()
    }

    override fun T0() {
        super.T0()
        barcodeManager?.q()
        updateTorch()
    }

    override fun U0(outState: Bundle) {
        super.U0(outState)
        barcodeManager?.r(outState)
        // The key must match the one read in y0. T0 pushes the restored value to the binding
        // through updateTorch.
        outState.putBoolean("IS_TORCH_ON", torchOn)
    }

    override fun c() {
        torchOn = false
        updateTorch()
    }

    override fun g() {
        torchOn = true
        updateTorch()
    }

    override fun onClick(v: View) {
        // Manual entry submits an empty CODE_128 barcode
        when (v.id) {
            R.id.enter_barcode_manually_btn -> digitizationViewModel.onBarcodeScanned(BarcodeFormat.CODE_128, "")
            // torchOn is not set here. It changes only in c() and g(), so the label follows those
            // overrides rather than the tap.
            R.id.torchBtn -> if(torchOn) binding2?.scannerView?.i() else binding2?.scannerView?.j()
        }
    }

    override fun y0(savedInstanceState: Bundle?) {
        super.y0(savedInstanceState)
        if (savedInstanceState != null) {
            torchOn = savedInstanceState.getBoolean("IS_TORCH_ON")
        }

        // This must be assigned before C0 calls observeCard, or reading the lateinit throws.
        digitizationViewModel = fragmentViewModel(null, DigitizationViewModel::class, null)
    }

    private fun updateTorch() {
        binding2?.setTorchOn(torchOn)
    }

    private val barcodeCallback = object : BarcodeCallback {
        override fun onBarcodeResult(result: BarcodeResult) {
            // Results with empty text are dropped, so manual entry is the only path that submits
            // an empty barcode.
            if(result.text.isNotEmpty()) {
                c()
                barcodeManager?.o()

                val barcodeCode = result.barcodeFormat
                // Only these formats go straight to the view model. Any other format first shows a
                // dialog.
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
                    // The dialog has an empty title. Its callback submits the same format and text
                    // whichever button is pressed, because submitBarcode ignores dialog and which.
                    DialogHelper.showAlertDialog(
                        x(),
                        "",
                        Z(R.string.digitization_wizard_unsupported_barcode_dialog_msg),
                    ) { dialog, which -> submitBarcode(this@BarcodeScannerFragment, barcodeCode, result.text, dialog, which) }
                } else {
                    digitizationViewModel.onBarcodeScanned(barcodeCode, result.text)
                }
            }
        }

        override fun onResultPoints(resultPoints: List<ResultPoint>) {
        }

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
        binding2?.setText(programInfo.name)
    }

    companion object
}
