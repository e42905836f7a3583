/*
 * Handles the reply to a timeline posting delete and reports the outcome to each listener in
 * SyncManager.timelinePostingDeleteCallback. A success passes the response on, and 401 and other
 * error codes become failures whose message is the status code. A 403 additionally opens the login
 * screen when the main activity is in the foreground. Before that, it records the pending
 * operation type, the posting id and the context in the shared
 * SyncManager.loginResultInSingleSyncCallback object. Listeners get the failure for a 403 whether
 * or not login was launched.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.login.LoginActivity

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteTimelinePostingCallback(val id: Long, val context: Context) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        Log.d(SyncManager.TAG, "delete call: " + call.request().url)
        Log.d(SyncManager.TAG, "delete timeline posting onResponse: " + response.code())

        // The status is evaluated inside the listener loop, so for a 403 the callback data is
        // written and login is launched once for each registered listener.
        for (listener in SyncManager.timelinePostingDeleteCallback) {
            when {
                response.isSuccessful -> listener.onDeleteSuccess(response)

                response.code() == 401 -> {
                    listener.onDeleteFailure(Throwable(response.code().toString()))
                }

                response.code() == 403 -> {
                    Log.d(SyncManager.TAG, "post timeline reaction, login required")
                    // The shared callback data is written just before the login launch, so it
                    // holds the values from the most recent 403 that occurred while the app was
                    // visible.
                    if (MyApplication.isMainActivityInForeground) {

                        //set callback data
                        val callbackData: LoginResultInSingleSyncCallback =
                                SyncManager.loginResultInSingleSyncCallback
                        callbackData.syncType = LoginCallbackSyncType.TIMELINE_DELETE_POSTING
                        callbackData.id = id
                        callbackData.context = context

                        //launch login activity
                        SyncManager.launchLoginActivity(SyncManager.getStyling()?.eventApp?.login_url, LoginActivity.REPORT_IN_SINGLE_SYNC)
                    }
                    // Unlike the reaction delete, this branch reports a 403 as a failure even when
                    // login was started, so the caller learns that this attempt did not delete the
                    // posting.
                    listener.onDeleteFailure(Throwable(response.code().toString()))
                }
                else -> {
                    listener.onDeleteFailure(Throwable(response.code().toString()))
                }

            }
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.d(SyncManager.TAG, "delete timeline posting onFailure: " + t.message)

        for (callback in SyncManager.timelinePostingDeleteCallback) {
            callback.onDeleteFailure(t)
        }
    }

}
