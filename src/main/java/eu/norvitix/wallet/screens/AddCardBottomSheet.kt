/*
 * Shows a bottom-sheet menu with two ways to add a card and reports the chosen one to a Listener
 * as an AddOption. The Builder holds the listener and passes it to the private constructor.
 * onCreateDialog hooks configureSheet to the dialog's show event, onCreateView inflates the
 * binding, and onStart wires taps to onClick, which reports one option and dismisses. The sheet
 * also closes itself on pause.
 */
package eu.norvitix.wallet.screens

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import eu.norvitix.wallet.R
import app.binding.ActionPairBinding

/**
 * The listener arrives only through Builder. If setListener was never called it is null, and a tap
 * only dismisses the sheet.
 */
class AddCardBottomSheet private constructor(
    private var listener: Listener?
) : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Assigned only in configureSheet, and only when the sheet view is found there.
     */
    private lateinit var behavior : BottomSheetBehavior<View>

    // Opens the sheet fully expanded once the dialog is shown
    private fun configureSheet(dialogInterface: DialogInterface) {
        val sheet = (dialogInterface as BottomSheetDialog).findViewById<View>(R.id.design_bottom_sheet)
        if (sheet != null) {
            behavior = BottomSheetBehavior.from(sheet)
            behavior.setHideable(true)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            behavior.setSkipCollapsed(true)
            // With collapsing skipped and hiding allowed, a drag down from expanded hides the
            // sheet instead of stopping at a partial height.
            behavior.setPeekHeight(Int.MAX_VALUE)
        }
    }

    private var binding : ActionPairBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.bottomsheet_add_card_menu, container, false)
        return binding?.root
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground removes the menu, so a paused sheet is not shown again on resume.
        dismissAllowingStateLoss()
    }

    override fun onStart() {
        super.onStart()

        // Set in onStart, after onCreateView has filled binding, so both options send their taps
        // to onClick.
        binding?.setClickListener(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = (super.onCreateDialog(savedInstanceState)) as BottomSheetDialog
        // The sheet view exists only once the dialog is shown, so the behavior setup waits for
        // this callback.
        dialog.setOnShowListener { sheetDialog -> configureSheet(sheetDialog) }
        return dialog
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.addPkPass -> {
                listener?.onOptionSelected(AddOption.ADD_PKPASS)
                // The listener is cleared before dismiss(), so a second tap reaching onClick reports
                // nothing. Each sheet delivers at most one option.
                listener = null
                dismiss()
            }

            R.id.addDigitizedCard -> {
                listener?.onOptionSelected(AddOption.ADD_DIGITIZED_CARD)
                listener = null
                dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set here, before onCreateDialog runs, so the dialog is built with this
        // theme.
        setStyle(STYLE_NORMAL, R.style.OrderInfoBottomSheetDialogTheme)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    class Builder {
        private var listener : Listener? = null

        fun setListener(listener: Listener) : Builder {
            this.listener = listener
            return this
        }

        fun build() : AddCardBottomSheet {
            return AddCardBottomSheet(listener)
        }
    }

    interface Listener {
        fun onOptionSelected(option: AddOption)
    }

    enum class AddOption {
        ADD_PKPASS,
        ADD_DIGITIZED_CARD,
    }
}
