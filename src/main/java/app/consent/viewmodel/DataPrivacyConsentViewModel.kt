/*
 * Keeps a privacy-consent screen's state and writes the user's choices to DataPrivacyPreferences.
 * A screen registers collectors through a LifecycleOwner: one for navigation events and one for
 * form progress. Accepting or dismissing clears the show-consent flag and sets the form to
 * COMPLETED; accepting first turns analytics and crash reports on.
 */
package app.consent.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.navigation.NavigationIds
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import privacy.DataPrivacyPreferences

class DataPrivacyConsentViewModel(
    application: Application,
    private val preferences: DataPrivacyPreferences,
) : AndroidViewModel(application) {

    var consentTitle: String = ""
    var consentText: String = ""

    /**
     * Events sent to the hosting activity.
     */
    private var eventFlow: MutableSharedFlow<ConsentEvent>? = null
    /**
     * A StateFlow replays its current value, so a collector added late still sees COMPLETED.
     */
    private var formState: MutableStateFlow<ProgressState> = MutableStateFlow(ProgressState.PROGRESS)

    sealed class ConsentEvent {
        data class NavigateToEvent(val resId: Int, val args: Bundle?) : ConsentEvent()
    }

    fun addActivityEventCollector(owner: LifecycleOwner, collector: (ConsentEvent) -> Unit) {
        // Created on the first registration; until then eventFlow is null, so sendEventToActivity
        // drops any event it is given.
        if (eventFlow == null) {
            eventFlow = MutableSharedFlow()
        }
        // Each call adds another collector, which stops when its owner's lifecycleScope ends.
        owner.lifecycleScope.launch {
            eventFlow?.collect(object : FlowCollector<ConsentEvent> {
                override suspend fun emit(value: ConsentEvent) = collector(value)
            })
        }
    }

    fun setFormStateCollector(owner: LifecycleOwner, collector: suspend (ProgressState) -> Unit) {
        // Reset first, so a new collector never starts from an earlier COMPLETED.
        formState.value = ProgressState.PROGRESS
        owner.lifecycleScope.launch {
            formState.collect(object : FlowCollector<ProgressState> {
                override suspend fun emit(value: ProgressState) = collector(value)
            })
        }
    }

    private fun navigate(resId: Int, args: Bundle? = null) {
        sendEventToActivity(ConsentEvent.NavigateToEvent(resId, args))
    }

    private fun sendEventToActivity(event: ConsentEvent) {
        // Launched because emit suspends, which keeps the callers non-suspending.
        viewModelScope.launch {
            eventFlow?.emit(event)
        }
    }

    fun isAnalyticsEnabled(): Boolean = preferences.isAnalyticsEnabled
    fun isCrashReportsEnabled(): Boolean = preferences.isCrashlyticsEnabled

    fun onAcceptClicked() {
        accept()
    }

    fun onDismissed() {
        completeForm()
    }

    fun navigateToNext() {
        navigate(NavigationIds.nextDestination)
    }

    fun setAnalyticsEnabled(enabled: Boolean) {
        preferences.isAnalyticsEnabled = enabled
    }

    fun setCrashReportsEnabled(enabled: Boolean) {
        preferences.isCrashlyticsEnabled = enabled
    }

    /**
     * Both switches are on before COMPLETED is published.
     */
    private fun accept() {
        setAnalyticsEnabled(true)
        setCrashReportsEnabled(true)
        completeForm()
    }

    private fun completeForm() {
        // Written before the state change that collectors react to.
        preferences.shouldShowPrivacyConsent = false
        formState.value = ProgressState.COMPLETED
    }
}
