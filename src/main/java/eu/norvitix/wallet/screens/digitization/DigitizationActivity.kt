/*
 * Hosts the card digitization wizard: a navigation host fragment shows the screens, and the shared
 * DigitizationViewModel drives this activity through two observed streams. Navigation commands go
 * either to startWizard, which restarts the wizard graph, or to navigateTo for an ordinary step. A
 * successful result file is handed to MainActivity, and an error opens a dialog. Fragments call
 * back through the listener interface to set the toolbar subtitle.
 */
package eu.norvitix.wallet.screens.digitization

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.Navigator
import ui.digitization.BaseDigitizationFragment
import app.viewmodel.DigitizationViewModel
import app.viewmodel.ResultWrapper
import eu.norvitix.wallet.R
import app.binding.ToolbarBindingBase
import eu.norvitix.wallet.screens.MainActivity
import eu.norvitix.wallet.utils.DialogHelper
import eu.norvitix.wallet.utils.ViewUtils
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File

class DigitizationActivity : AppCompatActivity(), NavController.OnDestinationChangedListener,
    BaseDigitizationFragment.DigitizationFragmentListener {

    private var binding: ToolbarBindingBase? = null
    private var toolbar: Toolbar? = null
    private var menu: Menu? = null
    private var actionBar: ActionBar? = null

    /**
     * Set by startWizard and cleared by the next onDestinationChanged call; navigateTo also clears
     * it, so ordinary steps never overwrite destinationId.
     */
    private var navigatingToWizard = false
    /**
     * Id of the first destination reached after the last startWizard call; 0 until then.
     */
    private var destinationId = 0

    private val viewModel: DigitizationViewModel by viewModel()

    private fun handleNavCommand(command: DigitizationViewModel.NavCommand) {
        // A navAction of 0 means the command has no destination, so it is dropped.
        if (command.navAction != 0) {
            // NavController throws IllegalArgumentException when the action or destination cannot
            // be reached from the current one, and such commands are dropped instead of crashing.
            try {
                if (command.singleTop) {
                    startWizard(command.navAction, command.args)
                } else {
                    navigateToDestination(command.navAction, command.args)
                }
            } catch (ex: IllegalArgumentException) {
                // navigation not possible in the current state, ignored
            }
        }
    }


    private fun handleDigitizationResult(result: ResultWrapper<*, *>) {
        if (result is ResultWrapper.Success<*, *>) {
            // The success value is cast to File, and a null file ends the flow without navigation.
            val file = result.value as File?
            file?.let {
                val intent = Intent(this, MainActivity::class.java)
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.fromFile(file)
                startActivity(intent)
            }
        } else if (result is ResultWrapper.Error<*>) {
            val errorStatus = result.errorStatus
            // The dialog has an empty title, and the message is null when the error has no status.
            DialogHelper.showInfoDialog(this, "", errorStatus?.message, null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The cast needs the layout's generated binding to extend ToolbarBindingBase, otherwise
        // onCreate throws ClassCastException.
        binding = DataBindingUtil.setContentView<ViewDataBinding>(
            this,
            R.layout.activity_digitization_wizzard
        ) as ToolbarBindingBase
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)
        actionBar?.setDisplayShowTitleEnabled(true)

        viewModel.observeResult(this) { handleDigitizationResult(it) }
        viewModel.observeNavCommand(this) { handleNavCommand(it) }
        ViewUtils.applyToolbarFonts(toolbar)

        val navController = Navigation.findNavController(this, R.id.digitization_host_fragment)
        // Lets onDestinationChanged record the destination reached after startWizard.
        navController.addOnDestinationChangedListener(this)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up acts like Back and then still returns the superclass result below, while the
                // close item finishes the activity and reports the event as consumed.
                onBackPressedDispatcher.onBackPressed()
            }
            R.id.action_close -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestinationChanged(
        controller: NavController,
        destination: NavDestination,
        arguments: Bundle?
    ) {
        if (navigatingToWizard) {
            navigatingToWizard = false
            destinationId = destination.id
        }
        destination.id
    }

    fun navigateTo(
        destinationId: Int, navArgs: Bundle?, navOptions: NavOptions?, extras: Navigator.Extras?
    ) {
        navigatingToWizard = false
        val navController = Navigation.findNavController(this, R.id.digitization_host_fragment)

        navController.navigate(destinationId, navArgs, navOptions, extras)
    }

    fun startWizard(destinationId: Int, navArgs: Bundle?) {
        navigatingToWizard = true
        val navController = Navigation.findNavController(this, R.id.digitization_host_fragment)

        // Popping up to the wizard graph, inclusive, removes every wizard entry from the back
        // stack before the new destination is added, so Back leaves the wizard instead of
        // returning to earlier steps; single-top avoids a duplicate entry when that destination is
        // already on top.
        navController.navigate(
            destinationId,
            navArgs,
            NavOptions.Builder()
                .setPopUpTo(R.id.digitization_wizard_nav_graph_xml, true)
                .setLaunchSingleTop(true)
                .build()
        )
    }

    private fun navigateToDestination(destinationId: Int, navArgs: Bundle?) {
        navigateTo(destinationId, navArgs, null, null)
    }

    override fun setSubtitle(subTitle: String) {
        // Ignored until onCreate has set up the toolbar.
        if (toolbar != null) {
            toolbar!!.subtitle = subTitle
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        return true
    }

    override fun onStart() {
        super.onStart()
    }


}
