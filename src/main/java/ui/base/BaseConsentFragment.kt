/*
 * Base fragment for consent screens that inflates a subclass's data-binding layout and keeps a
 * nestedScrollView's vertical offset across pauses and recreation. It also provides a
 * DataPrivacyConsentViewModel and an opt-in back-press hook that subclasses switch on or off.
 */
package ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

import app.consent.viewmodel.DataPrivacyConsentViewModel
import app.viewmodel2.fragmentViewModelImpl

import eu.norvitix.wallet.R

abstract class BaseConsentFragment : Fragment() {
    companion object {
        private const val NESTED_SCROLL_VIEW_VERTICAL_POS = "nested_scroll_view_vertical_pos"
    }

    private var nestedScrollView: NestedScrollView? = null
    protected lateinit var dataPrivacyConsentViewModel: DataPrivacyConsentViewModel
    /**
     * Last known scroll offset. It is set from the saved bundle on recreation, refreshed in
     * onPause, and reapplied when the view is created again.
     */
    private var scrollPosition: Int = 0
    /**
     * Null before onCreateView and after onDestroyView, so callers must handle null.
     */
    var binding: ViewDataBinding? = null
        private set

    @get:LayoutRes
    protected abstract val layoutId: Int
    private lateinit var backPressedCallback: OnBackPressedCallback

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        savedInstanceState?.let {
            scrollPosition = it.getInt(NESTED_SCROLL_VIEW_VERTICAL_POS, 0)
        }
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        // If the layout has no view with this id, saving and restoring the scroll offset are
        // silently skipped.
        nestedScrollView = binding?.root?.findViewById(R.id.nestedScrollView)
        nestedScrollView?.scrollTo(0, scrollPosition)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the view references here keeps the old view tree from being held once the
        // fragment's view is destroyed while the fragment itself lives on.
        nestedScrollView = null
        binding = null
    }

    override fun onPause() {
        super.onPause()
        nestedScrollView?.let { scrollPosition = it.scrollY }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This saves the live offset rather than scrollPosition, so nothing is written once the
        // view is gone, and the restore then falls back to 0.
        nestedScrollView?.let { outState.putInt(NESTED_SCROLL_VIEW_VERTICAL_POS, it.scrollY) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dataPrivacyConsentViewModel = fragmentViewModelImpl(null, DataPrivacyConsentViewModel::class, null)

        // Starts with false; subclasses switch it with setBackPressedCallbackEnabled, and handleOnBackPressed()
        // routes to onBackPressed.
        backPressedCallback = object : OnBackPressedCallback(false) {
            override fun handleOnBackPressed() {
                onBackPressed()
            }
        }

        // Registered with this fragment as lifecycle owner, so the callback gets back presses only
        // while the fragment is started and is removed when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    open fun onBackPressed() {}

    /**
     * Valid only after onCreate has run, because backPressedCallback is lateinit until then.
     */
    fun setBackPressedCallbackEnabled(enabled: Boolean) {
        backPressedCallback.isEnabled = enabled
    }
}
