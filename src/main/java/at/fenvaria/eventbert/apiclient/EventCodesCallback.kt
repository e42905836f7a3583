/*
 * Routes the result of an event-code request to one of three listener targets, chosen when the
 * callback is built. The same routing applies to a success, an error status and a request failure,
 * so the caller picks one target and receives every outcome there.
 */
package at.fenvaria.eventbert.apiclient

import android.util.Log
import at.fenvaria.eventbert.data.EventCode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback Implementation for getEventCodes().
 * Reports the result to the main activity, the settings fragment or all registered event app callbacks.
 */
class EventCodesCallback(private val reportToMainActivity : Boolean, private val reportToSettingsFragment : Boolean) : Callback<List<EventCode>> {

    override fun onResponse(call: Call<List<EventCode>>, response: Response<List<EventCode>>) {
        Log.d(SyncManager.TAG, "getEventCodes - onResponse Code: " + response.code())
        Log.d(SyncManager.TAG, "call: " + call.request().url)
        if (response.isSuccessful) {
            // reportToMainActivity wins when both flags are true. If the chosen target callback is
            // null, the safe call skips it silently. Only when both flags are false are all
            // registered callbacks notified.
            if (reportToMainActivity) {
                SyncManager.mainActivityEventAppCallback?.onEventAppsSyncSuccess(call, response)
            } else if (reportToSettingsFragment) {
                SyncManager.settingsFragmentEventAppCallback?.onEventAppsSyncSuccess(call, response)
            } else {
                for (callback in SyncManager.eventAppsCallbacks) {
                    callback.onEventAppsSyncSuccess(call, response)
                }
            }
        } else {
            // An error status becomes a Throwable whose message is the code, so a 401 gives "401",
            // and it goes to the same target a success would.
            if (reportToMainActivity) {
                SyncManager.mainActivityEventAppCallback?.onEventAppsSyncFailure(call, Throwable(response.code().toString()))
            } else if (reportToSettingsFragment) {
                SyncManager.settingsFragmentEventAppCallback?.onEventAppsSyncFailure(call, Throwable(response.code().toString()))
            } else {
                for (callback in SyncManager.eventAppsCallbacks) {
                    callback.onEventAppsSyncFailure(call, Throwable(response.code().toString()))
                }
            }
        }
    }

    override fun onFailure(call: Call<List<EventCode>>, t: Throwable) {
        Log.d(SyncManager.TAG, "getEventCodes - onFailure Code: " + t.message)
        Log.d(SyncManager.TAG, "call: " + call.request().url)
        // A failed request passes its throwable on unchanged, with the same order of precedence
        // among the targets.
        if(reportToMainActivity) {
            SyncManager.mainActivityEventAppCallback?.onEventAppsSyncFailure(call, t)
        } else if(reportToSettingsFragment) {
            SyncManager.settingsFragmentEventAppCallback?.onEventAppsSyncFailure(call, t)
        } else {
            for (callback in SyncManager.eventAppsCallbacks) {
                callback.onEventAppsSyncFailure(call, t)
            }
        }
    }

}
