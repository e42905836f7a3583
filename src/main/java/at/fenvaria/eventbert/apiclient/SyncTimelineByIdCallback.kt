/*
 * Handles the result of fetching one timeline by id, with a single recovery attempt for auth
 * errors. On success it stamps and clears the sync flag for that id, saves a non-null body and
 * tells every listener in SyncManager.timelineCallbacks. On a first-attempt 401 it asks for a new
 * token through TimelineAccessTokenCallback, which repeats the sync with isRetry true. On a
 * first-attempt 403 while the main activity is in the foreground, it stores the sync's details and
 * opens the login screen. Other statuses and transport failures are reported to the listeners.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes
import at.fenvaria.eventbert.data.timeline.TimelineDto
import at.fenvaria.eventbert.login.LoginActivity

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * isRetry marks the repeated attempt, so a second 401 or 403 does not start another token request
 * or login.
 */
class SyncTimelineByIdCallback(private val id: Long, private val context: Context, private val isRetry: Boolean, private val doIncremental: Boolean): Callback<TimelineDto> {

    override fun onResponse(call: Call<TimelineDto>, response: Response<TimelineDto>) {
        Log.d(SyncManager.TAG, "syncTimelineById response successful: "+response.code())
        if (response.isSuccessful) {
            SyncFlagManager.setTimelineSyncTimestamp(id, Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.TIME_LINE, context, id)
            val timelineDto: TimelineDto? = response.body()
            // A null body still counts as success: the flag is cleared and listeners are told
            // success, but nothing is saved.
            if (timelineDto != null){
                SyncManager.saveTimelineItem(timelineDto, context)
            }
            for (callback in SyncManager.timelineCallbacks) {
                callback.onTimelineSyncSuccess(call, response)
            }
        } else {
            // A 401 on the retry falls through here with no action, so no listener hears about it.
            if (response.code() == 401) {
                if (!isRetry) {
                    val accessTokenCallback: TimelineAccessTokenCallback = TimelineAccessTokenCallback(id, doIncremental)
                    SyncManager.getToken(accessTokenCallback, context)
                }
            } else if(response.code() == 403 && !isRetry){
                if (MyApplication.isMainActivityInForeground){
                    // These fields record which sync type, mode and timeline id were running
                    // before the login screen opens, for later use with the REPORT_IN_SINGLE_SYNC
                    // result.
                    SyncManager.loginResultInSingleSyncCallback.syncType= LoginCallbackSyncType.TIME_LINE
                    SyncManager.loginResultInSingleSyncCallback.doIncremental = doIncremental
                    SyncManager.loginResultInSingleSyncCallback.id = id
                    SyncManager.launchLoginActivity(SyncManager.styling?.eventApp?.login_url,LoginActivity.REPORT_IN_SINGLE_SYNC)
                }

            } else {
                for (callback in SyncManager.timelineCallbacks) {
                    // The message carries the status, for example "syncTimelineById failed: 500".
                    callback.onTimelineSyncFailure(call, Exception("syncTimelineById failed: " + response.code()))
                }
            }
        }
    }

    override fun onFailure(call: Call<TimelineDto>, t: Throwable) {
        for (callback in SyncManager.timelineCallbacks) {
            callback.onTimelineSyncFailure(call, t)
        }
    }
}
