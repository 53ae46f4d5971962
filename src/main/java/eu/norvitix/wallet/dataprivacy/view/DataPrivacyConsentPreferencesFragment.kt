/*
 * Consent preferences screen, with the same binding setup as the main screen in onStart. Accept
 * and dismiss clicks go to the view model. The back button goes through the activity's dispatcher,
 * and the policy link opens the URI held in consentTitle.
 */
package eu.norvitix.wallet.dataprivacy.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import eu.norvitix.wallet.R
import eu.norvitix.wallet.dataprivacy.databinding.FragmentDataPrivacyConsentPreferencesBinding
import ui.base.BaseConsentFragment

class DataPrivacyConsentPreferencesFragment : BaseConsentFragment(),
    View.OnClickListener
{
    // Read only after super.onCreateView has run, since that call is what makes the base binding
    // available.
    private val dataBinding get() = binding as FragmentDataPrivacyConsentPreferencesBinding

    override val layoutId: Int get() = R.layout.fragment_data_privacy_consent_preferences

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater,container, savedInstanceState)
        return dataBinding.root
    }

    override fun onStart() {
        super.onStart()
        // Reassigned on each onStart, so the binding never keeps a listener from an earlier start.
        dataBinding.viewModel = dataPrivacyConsentViewModel
        dataBinding.listener = this
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.accept_button -> {
                dataPrivacyConsentViewModel.onAcceptClicked()
            }
            R.id.dismiss_button -> {
                dataPrivacyConsentViewModel.onDismissed()
            }
            R.id.back_button -> {
                // Uses the dispatcher rather than finishing, so registered back callbacks, such as
                // the nav host's, get the press first.
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            R.id.privacy_policy_link -> {
                // open link to privacy policy
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse(dataPrivacyConsentViewModel.consentTitle)
                }
                // Throws ActivityNotFoundException when no app can open the URI parsed from
                // consentTitle.
                view.context.startActivity(intent)
            }
        }
    }
}
