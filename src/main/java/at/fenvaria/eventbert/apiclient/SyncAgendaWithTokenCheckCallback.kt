/*
 * Processes the agenda response of a sync that can recover from auth errors. A 2xx reply updates
 * the sync timestamp, clears the AGENDA_ITEMS flag, saves the items and notifies agendaCallbacks.
 * A 401 on a first attempt starts a token refresh, handled by SyncAgendaAccessTokenCallback. A 403
 * on a first attempt while the main activity is in the foreground opens the login screen instead.
 * All other cases, including a 401 on a retry, reach agendaCallbacks as failures.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.agendaCallbacks
import at.fenvaria.eventbert.apiclient.SyncManager.getToken
import at.fenvaria.eventbert.apiclient.SyncManager.launchLoginActivity
import at.fenvaria.eventbert.apiclient.SyncManager.loginResultInSingleSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager.saveAgendaItems
import at.fenvaria.eventbert.apiclient.SyncManager.styling
import at.fenvaria.eventbert.data.agendaitem.AgendaItemDto
import at.fenvaria.eventbert.login.LoginActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

/**
 * handels success and failure of the individual agenda sync call
 * launches the login activity if access is forbidden and the main activity is in the foreground
 */
class SyncAgendaWithTokenCheckCallback(private val context: Context, private val isRetry: Boolean, private val doIncremental: Boolean) :
    Callback<List<AgendaItemDto>> {
    override fun onResponse(call: Call<List<AgendaItemDto>>, response: Response<List<AgendaItemDto>>) {
        Log.d(TAG, "agenda sync onSuccess")
        if (response.isSuccessful) {
            SyncFlagManager.setAgendaSyncTimestamp(Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.AGENDA_ITEMS, context)
            val responseListAgendaItems = response.body() as List<AgendaItemDto>
            saveAgendaItems(responseListAgendaItems, context)
            for (callback in agendaCallbacks) {
                callback.onAgendaSyncSuccess(call, response)
            }
        } else if (response.code() == 401) {
            // isRetry allows at most one refresh from this callback. The first 401 asks getToken
            // for a new token. A 401 on a call flagged as a retry is reported as "AgendaSync
            // failed after retry".
            if (!isRetry) {
                Log.d(TAG, "retry Agenda sync...")
                getToken(SyncAgendaAccessTokenCallback(), context)
            } else {
                for (callback in agendaCallbacks) {
                    callback.onAgendaSyncFailure(call, Throwable("AgendaSync failed after retry"))
                }
            }
        } else if ((response.code() == 403) && (!isRetry) && MyApplication.isMainActivityInForeground) {
            // The shared loginResultInSingleSyncCallback gets the sync type, doIncremental and
            // context before the login screen is launched. No agenda listener is notified on this
            // path.
            loginResultInSingleSyncCallback.syncType = LoginCallbackSyncType.AGENDA
            loginResultInSingleSyncCallback.doIncremental = doIncremental
            loginResultInSingleSyncCallback.context = context
            launchLoginActivity(styling?.eventApp?.login_url, LoginActivity.REPORT_IN_SINGLE_SYNC)
        } else {
            // A 403 that misses any of the three conditions ends up here. For example, a 403 while
            // the main activity is not in the foreground is reported as "AgendaSync failed with
            // code 403".
            for (callback in agendaCallbacks) {
                callback.onAgendaSyncFailure(call, Throwable("AgendaSync failed with code " + response.code()))
            }
        }
    }

    override fun onFailure(call: Call<List<AgendaItemDto>>, t: Throwable) {
        Log.d(TAG, "agenda sync onFailure")
        for (callback in agendaCallbacks) {
            callback.onAgendaSyncFailure(call, t)
        }
    }
}
