/*
 * Wires the consent view model up in onCreate: intent extras fill its text fields, and a
 * form-state collector and an activity-event collector call back into this class. A
 * NavigateToEvent moves the nav host to its destination with its arguments. A COMPLETED state
 * packs the two consent flags into a nested Bundle and finishes with RESULT_OK. All other events
 * and states are ignored here.
 */
package eu.norvitix.wallet.dataprivacy.view

import android.content.Intent
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.viewmodel2.viewModelOf
import eu.norvitix.wallet.R
import eu.norvitix.wallet.dataprivacy.databinding.ActivityDataPrivacyConsentBinding
import app.consent.viewmodel.DataPrivacyConsentViewModel
import app.consent.viewmodel.ProgressState

/**
 * The host activity of the fragments responsible to display the data privacy consent. It performs a
 * navigation to the destinations requested by [DataPrivacyConsentViewModel] and returns the consent choices
 * as the activity result.
 */
@Suppress("Unused")
class DataPrivacyConsentActivity : AppCompatActivity() {

    @Suppress("PropertyName")
    companion object {

    }

    private lateinit var binding: ActivityDataPrivacyConsentBinding
    /**
     * Assigned first in onCreate. The collectors and finishWithResult read it, so none of them may
     * run before that.
     */
    private lateinit var dataPrivacyConsentViewModel: DataPrivacyConsentViewModel
    /**
     * Both defaults stay when the intent lacks the extra, and they are still written into the view
     * model in onCreate.
     */
    private var appName: String = ""
    private var privacyPolicyLink: String = ""

    /**
     * Looks up the NavHostFragment by container id on each call. The cast fails if that container
     * is missing or holds another fragment type.
     */
    private fun navigateTo(@IdRes id: Int, args: Bundle?) {
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController: NavController = navHostFragment.navController

        // args may be null, in which case the destination gets no arguments.
        navController.navigate(id, args)
    }

    private fun onEventReceived(event: DataPrivacyConsentViewModel.ConsentEvent) {
        when (event) {
            is DataPrivacyConsentViewModel.ConsentEvent.NavigateToEvent ->
                navigateTo(id = event.resId, args = event.args)
            else -> {}
        }
    }

    private fun onFormStateChanged(state: ProgressState) {
        when (state) {
            // The result must be set before finish(), because it is delivered to the caller once
            // the activity finishes.
            ProgressState.COMPLETED -> {
                finishWithResult()
                finish()
            }
            else -> {}
        }
    }

    /**
     * Example: analytics on and crash reports off give an intent whose DataPrivacyConsentResult
     * extra is a Bundle with DataPrivacyConsentParamAnalytics=true and
     * DataPrivacyConsentParamCrashReports=false. Callers must read that nested Bundle, not
     * top-level extras.
     */
    private fun finishWithResult() {
        val resultExtra = Bundle().apply {
            putBoolean("DataPrivacyConsentParamAnalytics", dataPrivacyConsentViewModel.isAnalyticsEnabled())
            putBoolean("DataPrivacyConsentParamCrashReports", dataPrivacyConsentViewModel.isCrashReportsEnabled())
        }

        val resultIntent = Intent().apply {
            putExtra("DataPrivacyConsentResult", resultExtra)
        }
        setResult(RESULT_OK, resultIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity implements ComponentCallbacks, so viewModelOf resolves from the activity's
        // Koin scope into its ViewModelStore, which keeps the instance across configuration
        // changes.
        dataPrivacyConsentViewModel = viewModelOf(null, DataPrivacyConsentViewModel::class, null)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_data_privacy_consent)
        dataPrivacyConsentViewModel.setFormStateCollector(this, ::onFormStateChanged)
        dataPrivacyConsentViewModel.addActivityEventCollector(this, ::onEventReceived)
        intent?.also {
            it.getStringExtra("ParamAppName")?.also { name ->
                appName = name
            }
            it.getStringExtra("ParamPrivacyPolicyLink")?.also { link ->
                privacyPolicyLink = link
            }
        }
        // Runs on every onCreate, including recreation, and overwrites whatever these fields held
        // before.
        dataPrivacyConsentViewModel.consentText = appName
        // The policy link goes in through consentTitle. The fragments later parse consentTitle
        // as the URI to open.
        dataPrivacyConsentViewModel.consentTitle = privacyPolicyLink
    }
}
