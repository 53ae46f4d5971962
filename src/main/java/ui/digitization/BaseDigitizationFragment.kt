/*
 * Base fragment for digitization screens. Subclasses supply the layout, menu and subtitle resource
 * ids, and this class inflates the data-binding layout, registers the menu and pushes the subtitle
 * to the hosting activity. getBinding returns a binding only between onCreateView and
 * onDestroyView.
 */
package ui.digitization

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

abstract class BaseDigitizationFragment : Fragment() {
    interface DigitizationFragmentListener {
        fun setSubtitle(subtitle: String)
    }

    protected abstract fun getLayoutResId(): Int
    protected abstract fun getMenuResId(): Int
    protected abstract fun getFragmentSubtitle(): Int

    private var listener: DigitizationFragmentListener? = null

    private var binding: ViewDataBinding? = null

    protected fun getBinding() : ViewDataBinding? {
        return binding
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(getMenuResId(), menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, getLayoutResId(), container, false)

        // A menu id of zero or less means the fragment shows no options menu.
        setHasOptionsMenu(getMenuResId() > 0)
        if (getFragmentSubtitle() != 0) {
            // Relies on onAttach having already run to set listener. A subtitle id of 0 skips the
            // update.
            listener?.setSubtitle(getString(getFragmentSubtitle()))
        }
        return binding?.root
    }

    override fun onDestroyView() {
        binding =null
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement DigitizationFragmentListener; otherwise attaching
        // throws.
        if (context is DigitizationFragmentListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnDigitizationFragmentListener")
        }
    }
}
