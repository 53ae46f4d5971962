/*
 * Shows an editable form for one card, bound to a pass.ProgramInfo that the shared
 * DigitizationViewModel sends through observeCard to bindCardInfo, which also records the program
 * id. The picker dialogs opened from onClick write a barcode format or colors into that bound
 * model and then rebind it, so the form redraws. The digitize button may copy the alternative
 * barcode input into the barcode value, then runs validateForm and calls digitizeNewCard only if
 * the form passes. The alternative barcode text and the barcode type are written to the saved
 * state.
 */
package eu.norvitix.wallet.screens.digitization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.google.zxing.WriterException
import app.binding.EditCardBindingBase
import eu.norvitix.wallet.R
import eu.norvitix.wallet.utils.BarcodeGenerator
import app.viewmodel2.fragmentViewModelImpl
import ui.digitization.BarcodeFormatPickerDialog
import ui.digitization.BaseDigitizationFragment
import ui.digitization.CardColorSchemePickerDialog
import app.viewmodel.DigitizationViewModel

/**
 * Form with the details of the card to digitize: name, barcode and color scheme.
 */
class CardFormFragment : BaseDigitizationFragment(), View.OnClickListener {

    private lateinit var viewModel: DigitizationViewModel
    private var binding: EditCardBindingBase? = null

    /**
     * Stays 0 until a card with a program id is bound; both the digitize branch and validateForm
     * treat 0 as a custom card.
     */
    private var selectedCardId: Long = 0L

    private var barcodeValue: String = ""

    private var barcodeType: Int = pass.BarcodeFormat.PKBarcodeFormatCode128.ordinal

    override fun getFragmentSubtitle(): Int = 0

    override fun getLayoutResId(): Int = R.layout.fragment_digitization_card_info_form

    override fun getMenuResId(): Int = R.menu.menu_digitization_wizard

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        binding = getBinding() as EditCardBindingBase
        viewModel = fragmentViewModelImpl(null, DigitizationViewModel::class, null)
        // Each emitted card replaces the form's model through bindCardInfo.
        viewModel.observeCard(this) { bindCardInfo(it) }

        binding?.setClickListener(this)

        return view
    }

    override fun onDestroyView() {
        // After this, the dialog listeners and validation helpers reach the binding only through
        // safe calls, so any that run later do nothing.
        binding = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // The alternative input, not the barcode value, is stored under this key; the type falls
        // back to the Code128 ordinal when no model is bound.
        savedInstanceState.putString("barcodeValue", binding?.viewModel?.getBarcodeAlt())
        savedInstanceState.putInt("barcodeType",
                binding?.viewModel?.getBarcodeType()
                        ?: pass.BarcodeFormat.PKBarcodeFormatCode128.ordinal)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.changeBarcodeFormatBtn, R.id.changeBarcodeFormatButton -> {
                hideKeyboardAndClearFocus()
                val dialog = BarcodeFormatPickerDialog(v.context)
                dialog.setOnFormatSelectedListener(object : BarcodeFormatPickerDialog.FormatSelectedListener {
                    override fun onFormatSelected(type: Int) {
                        binding?.viewModel?.setBarcodeType(type)
                        // Assigning the same model again makes the data binding refresh the layout
                        // from the changed barcode type.
                        binding?.viewModel = binding?.viewModel
                    }
                })
                dialog.show()
            }
            R.id.changeColorSchemeBtn, R.id.changeColorSchemeButton -> {
                hideKeyboardAndClearFocus()
                val colorDialog = CardColorSchemePickerDialog(v.context)
                colorDialog.setOnColorSchemeSelectedListener(object : CardColorSchemePickerDialog.ColorSchemeSelectedListener {
                    override fun onColorSchemeSelected(bgColor: String, lcColor: String, vcColor: String) {
                        binding?.viewModel?.setBackgroundColor(bgColor)
                        binding?.viewModel?.setLabelColor(lcColor)
                        binding?.viewModel?.setValueColor(vcColor)
                        // Same rebind as for the format, so the three new colors show at once.
                        binding?.viewModel = binding?.viewModel
                    }
                })
                colorDialog.show()
            }
            R.id.digitize_btn -> {
                // This is true for a custom card, or for a known card with an empty barcode, for
                // example id 42 with barcode "". In either case the alternative input becomes the
                // value that is checked and digitized.
                if (selectedCardId == 0L || binding?.viewModel?.getBarcodeValue()?.isEmpty() == true) {
                    // if we digitize a custom card, use the alt barcode input
                    binding?.viewModel?.let {
                        // A null alternative becomes "", which hasBarcodeValue then rejects.
                        it.setBarcodeValue(it.getBarcodeAlt() ?: "")
                    }
                }
                // validateForm marks the first field that fails, so a failed check leaves the
                // error visible and sends nothing.
                if (validateForm())
                    viewModel.digitizeNewCard()
            }
            else -> { }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            barcodeValue = savedInstanceState.getString("barcodeValue", "")
            barcodeType = savedInstanceState.getInt("barcodeType", pass.BarcodeFormat.PKBarcodeFormatCode128.ordinal)
        }
    }

    private fun hideKeyboardAndClearFocus() {
        val hostActivity = activity
        val view = hostActivity?.currentFocus
        if(view != null) {
            // Hiding the keyboard needs the window token of the focused view, so it happens only
            // when some view has focus.
            val imm = hostActivity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }
        binding?.titleInputLayout?.clearFocus()
        binding?.valueInputLayout?.clearFocus()
        binding?.noteInputLayout?.clearFocus()
    }

    /**
     * Checks run in order: the name (custom cards only), then that a barcode value exists, then
     * that it can be encoded. The first failure focuses its layout, shows an error and returns
     * false.
     */
    private fun validateForm(): Boolean {
        if (selectedCardId == 0L) {
            // A custom card needs a name
            binding?.valueInputLayout?.isErrorEnabled = false
            if (!hasCardName()) {
                binding?.valueInputLayout?.requestFocus()

                binding?.valueInputLayout?.isErrorEnabled = true
                binding?.valueInputLayout?.error = getString(R.string.digitization_wizard_required_field)
                return false
            }
        }

        // The note layout's error is cleared here but never set.
        binding?.titleInputLayout?.isErrorEnabled = false
        binding?.noteInputLayout?.isErrorEnabled = false
        if (!hasBarcodeValue()) {
            binding?.titleInputLayout?.requestFocus()

            binding?.titleInputLayout?.isErrorEnabled = true
            binding?.titleInputLayout?.error = getString(R.string.digitization_wizard_required_field)
            return false
        }
        if (!isBarcodeEncodable()) {
            binding?.titleInputLayout?.requestFocus()

            binding?.titleInputLayout?.isErrorEnabled = true
            binding?.titleInputLayout?.error = getString(R.string.digitization_wizard_illegal_characters)
            return false
        }

        return true
    }

    private fun hasCardName(): Boolean {
        return !binding?.viewModel?.getName().isNullOrEmpty()
    }

    private fun hasBarcodeValue(): Boolean {
        // Checks barcodeValue, which already holds the alt input when the card had no barcode.
        return !binding?.viewModel?.getBarcodeValue().isNullOrEmpty()
    }

    private fun isBarcodeEncodable(): Boolean {
        try {
            // Maps the stored ordinal to its enum name; for example, the Code128 ordinal gives
            // "PKBarcodeFormatCode128". If no model is bound, index 1 is used.
            val type = pass.BarcodeFormat.values()[binding?.viewModel?.getBarcodeType() ?: 1].toString()
            val barcode = binding?.viewModel?.getBarcodeValue() ?: ""

            // The result is thrown away; only whether generation throws WriterException or
            // IllegalArgumentException decides the answer.
            BarcodeGenerator.generateBarcode(context, barcode, type, "UTF-8")
        } catch (e: WriterException) {
            return false
        } catch (e: IllegalArgumentException) {
            return false
        }
        return true
    }

    private fun bindCardInfo(cardInfo: pass.ProgramInfo) {
        binding?.viewModel = cardInfo
        // The program id decides later whether the form is treated as a custom card.
        selectedCardId = cardInfo.getProgramId()
    }

}
