package ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View

import androidx.activity.d_2
import androidx.annotation.LayoutRes
import androidx.core.widget.NestedScrollView
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

import app.consent.viewmodel.ConsentViewModel

import resources.ViewIds

abstract class BaseConsentFragment : Fragment() {
    companion object {
        private const val NESTED_SCROLL_VIEW_VERTICAL_POS = "nested_scroll_view_vertical_pos"
    }

    private var nestedScrollView: NestedScrollView? = null
    protected lateinit var dataPrivacyConsentViewModel: ConsentViewModel
    private var scrollPosition: Int = 0
    /**
     * Null before onCreateView and after F0, so callers must handle null.
     */
    var binding: ViewDataBinding? = null
        private set

    @get:LayoutRes
    protected abstract val layoutId: Int
    private lateinit var backPressedCallback: d_2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Restores the offset written by onSaveInstanceState; 0 when nothing was saved.
        savedInstanceState?.let {
            scrollPosition = it.getInt(NESTED_SCROLL_VIEW_VERTICAL_POS, 0)
        }
        binding = androidx.databinding.f_2.g(inflater, layoutId, container, false)
        nestedScrollView = binding?.t()?.findViewById(ViewIds.nestedScrollView)
        nestedScrollView?.scrollTo(0, scrollPosition)
        return binding?.t()
    }

    /**
     * Drops the view references, while scrollPosition stays for the next onCreateView.
     */
    override fun F0() {
        super.F0()
        nestedScrollView = null
        binding = null
    }

    override fun O0() {
        super.O0()
        // Remembers the offset so a view recreated in this same instance scrolls back to it.
        nestedScrollView?.let { scrollPosition = it.scrollY }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        nestedScrollView?.let { outState.putInt(NESTED_SCROLL_VIEW_VERTICAL_POS, it.scrollY) }
    }

    override fun y0(savedInstanceState: Bundle?) {
        super.y0(savedInstanceState)
        dataPrivacyConsentViewModel = ee.a_2.a(this, null, ConsentViewModel::class, null)

        // Starts with false; subclasses switch it with setBackPressedCallbackEnabled, and b()
        // routes to onBackPressed.
        backPressedCallback = object : d_2(false) {
            override fun b() {
                onBackPressed()
            }
        }

        y1().e().a(this, backPressedCallback)
    }

    open fun onBackPressed() {}

    /**
     * Valid only after y0 has run, because backPressedCallback is lateinit until then.
     */
    fun setBackPressedCallbackEnabled(enabled: Boolean) {
        backPressedCallback.f(enabled)
    }
}
