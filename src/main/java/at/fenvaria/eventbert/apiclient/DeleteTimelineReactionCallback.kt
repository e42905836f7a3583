/*
 * Handles the reply to a timeline reaction delete and reports the outcome to each listener in
 * SyncManager.timelineReactionDeleteCallback. A success passes the response on, and 401 and other
 * codes fail with the status code as the message. On a 403 while the main activity is in the
 * foreground, it stores TIMELINE_DELETE_REACTION, the reaction id and the context in the shared
 * login callback object and opens the login screen. In that case the listener gets no result from
 * this call. A 403 while the app is in the background is reported as a failure.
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

class DeleteTimelineReactionCallback(val reactionId: Long, val context: Context) :
        Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        Log.d(SyncManager.TAG, "reaction delete call: " + call.request().url)
        Log.d(SyncManager.TAG, "reaction delete response: " + response.code())
        for (listener in SyncManager.timelineReactionDeleteCallback) {

            when {
                response.isSuccessful -> listener.onDeleteSuccess(response)

                response.code() == 401 -> {
                    listener.onDeleteFailure(Throwable(response.code().toString()))
                }

                // Because this check runs inside the listener loop, several listeners each cause
                // the callback data to be written and the login screen to be launched again.
                response.code() == 403 -> {
                    Log.d(SyncManager.TAG, "post timeline reaction, login required")
                    if (MyApplication.isMainActivityInForeground) {

                        //set callback data
                        val callbackData: LoginResultInSingleSyncCallback =
                                SyncManager.loginResultInSingleSyncCallback
                        callbackData.syncType = LoginCallbackSyncType.TIMELINE_DELETE_REACTION
                        callbackData.id = reactionId
                        callbackData.context = context

                        //launch login activity
                        SyncManager.launchLoginActivity(SyncManager.getStyling()?.eventApp?.login_url, LoginActivity.REPORT_IN_SINGLE_SYNC)
                    } else {
                        // A failure is sent only when login could not be shown, so with the app in
                        // the foreground a 403 leaves listeners without a success or failure call
                        // from this callback.
                        listener.onDeleteFailure(Throwable(response.code().toString()))
                    }
                }

                else -> {

                    listener.onDeleteFailure(Throwable(response.code().toString()))
                }
            }
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.d(SyncManager.TAG, "reaction delete failure: " + t.message)

        for (callback in SyncManager.timelineReactionDeleteCallback) {
            callback.onDeleteFailure(t)
        }
    }

}
