/*
 * Shows a searchable list of cards and passes the chosen card's id to the shared
 * DigitizationViewModel. Text from the action-bar SearchView goes to filterPrograms, and the
 * filtered list comes back through observePrograms to showCards, which hands it to the binding.
 * The latest query is kept in searchQuery and applied again in onResume, so the list matches the
 * search text when the screen returns.
 */
package eu.norvitix.wallet.screens.digitization

import app.digitization.ui.ItemClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import app.binding.ItemListBinding
import eu.norvitix.wallet.R
import eu.norvitix.wallet.utils.DebugLog
import app.viewmodel2.fragmentViewModelImpl
import ui.digitization.BaseDigitizationFragment
import app.viewmodel.DigitizationViewModel

/**
 * Lets the user search the list of cards and pick the one to digitize.
 */
class CardSelectionFragment : BaseDigitizationFragment(), SearchView.OnQueryTextListener {

    private lateinit var viewModel: DigitizationViewModel
    private var binding: ItemListBinding? = null

    /**
     * Holds the last text typed or submitted; a null value is sent to the view model as "".
     */
    private var searchQuery: String? = ""

    override fun getFragmentSubtitle(): Int = 0

    override fun getLayoutResId(): Int = R.layout.fragment_digitization_card_selection

    override fun getMenuResId(): Int = R.menu.menu_digitization_wizard_search

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(this)
        // The search field is shown expanded but left without focus.
        searchView.isIconified = false
        searchView.clearFocus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        binding = getBinding() as ItemListBinding
        viewModel = fragmentViewModelImpl(null, DigitizationViewModel::class, null)
        // Every emission replaces the whole list shown.
        viewModel.observePrograms(this) { showCards(it) }

        binding?.setPresenter(object : ItemClickListener {
            override fun onItemClick(id: Long) {
                // Only the id is passed on; the view model does the selection.
                viewModel.selectProgram(id)
            }
        })

        return view
    }

    override fun onDestroyView() {
        // From here on, showCards sets nothing because the binding is null.
        binding = null
        super.onDestroyView()
    }

    // region Search Functionality

    override fun onResume() {
        super.onResume()
        // Filters again with the kept query, since the list may have changed while the fragment
        // was paused.
        viewModel.filterPrograms(searchQuery ?: "")
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        DebugLog.logDebugByName("SEARCH", "change", newText)
        searchQuery = newText
        viewModel.filterPrograms(newText ?: "")
        // Returning true marks each text change as handled here.
        return true
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        DebugLog.logDebugByName("SEARCH", "submit", query)
        searchQuery = query
        viewModel.filterPrograms(query ?: "")
        // Returning false lets the SearchView run its own default submit handling after filtering.
        return false
    }

    // endregion

    private fun showCards(cards: List<pass.ProgramIndexItem>?) {
        // A null list is passed to the binding as it is.
        binding?.setItems(cards)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

}
