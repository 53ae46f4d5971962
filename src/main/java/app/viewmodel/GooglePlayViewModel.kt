/*
 * Loads app info from AppInfoRepository for each app id and keeps the latest result per id in its
 * own LiveData. Every result is also pushed, tagged with the caller's initiator string, to one
 * shared appInfoLiveData. Unless forced, a cached success is answered at once, and loadingFlags
 * stops a second load of the same id while one is running. appInfoLiveData exists only after
 * observeAppInfo is first called; until then its safe-call writes are dropped.
 */
package app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.error.ErrorStatus
import app.model.RelevantAppInfo
import app.outcome.Outcome
import app.repository.AppInfoRepository
import java.util.TreeMap
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class GooglePlayViewModel(application: Application) : AndroidViewModel(application) {
    private var appInfoLiveData: MutableLiveData<ResultWrapper<RelevantAppInfo, String>>? = null
    private val liveDataByAppId = TreeMap<String, MutableLiveData<ResultWrapper<RelevantAppInfo, String>>>()
    private val loadingFlags = HashMap<String, Boolean>()
    /**
     * Resolves the repository lazily through Koin on first use.
     */
    private val repositoryLazy = application.inject<AppInfoRepository>()
    private fun getRepository() = repositoryLazy.value

    fun fetchAppInfo(appId: String, force: Boolean, initiator: String) {
        if (liveDataByAppId[appId] == null) {
            liveDataByAppId[appId] = MutableLiveData()
        }
        // Only a cached Success is reused, so after a failure a non-forced call loads again.
        if (!force) {
            val success = liveDataByAppId[appId]?.value as? ResultWrapper.Success<RelevantAppInfo, String>
            success?.value?.let {
                this.appInfoLiveData?.value = ResultWrapper.Success(it, initiator)
                return
            }
        }

        // This call's initiator never receives a result; observers see the initiator of the call
        // already running.
        if (loadingFlags[appId] == true) {
            // A request for this app is already in progress.
            return
        }

        viewModelScope.launch {
            loadingFlags[appId] = true
            val outcome: Outcome<RelevantAppInfo?, *> = getRepository().loadAppInfo(appId)
            if (outcome is Outcome.Success) {
                // Requires a non-null result on success, since the !! throws otherwise.
                ResultWrapper.Success(outcome.first!!, initiator).let {
                    liveDataByAppId[appId]?.value = it
                    appInfoLiveData?.value = it
                }
                loadingFlags[appId] = false
            } else if (outcome is Outcome.Failure) {
                ResultWrapper.Error(outcome.toErrorStatus(), initiator).let {
                    liveDataByAppId[appId]?.value = it
                    appInfoLiveData?.value = it
                }
                loadingFlags[appId] = false
            }
        }
    }

    fun observeAppInfo(owner: LifecycleOwner, observer: Observer<ResultWrapper<RelevantAppInfo, String>>) {
        if (appInfoLiveData == null) {
            appInfoLiveData = MutableLiveData()
        }
        appInfoLiveData?.observe(owner, observer)
    }

    /**
     * Builds the status with ErrorStatus.fromOutcome, using the application as context.
     */
    private fun Outcome<*, *>.toErrorStatus(): ErrorStatus {
        return ErrorStatus.fromOutcome(getApplication(), this)
    }
}
