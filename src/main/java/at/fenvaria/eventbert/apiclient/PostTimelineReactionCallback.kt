/*
 * Handles the server reply to posting a reaction on a timeline entry and passes the outcome to
 * every listener in timelineReactionPostCallback. A success saves the returned reaction and
 * reports onSuccess. A 403 while MainActivity is in the foreground records the sync type, posting
 * id and context in loginResultInSingleSyncCallback and then opens the login screen. Every other
 * error, including 401 and transport failures, reports a Throwable carrying either the status code
 * or the original throwable.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.launchLoginActivity
import at.fenvaria.eventbert.apiclient.SyncManager.loginResultInSingleSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager.saveTimelineReaction
import at.fenvaria.eventbert.apiclient.SyncManager.styling
import at.fenvaria.eventbert.apiclient.SyncManager.timelineReactionPostCallback
import at.fenvaria.eventbert.data.timeline.TimelineReaction
import at.fenvaria.eventbert.login.LoginActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class PostTimelineReactionCallback(
    private val context: Context,
    private val isRetry: Boolean,
    private val postingId: Long
) : Callback<TimelineReaction> {

    override fun onResponse(call: Call<TimelineReaction>, response: Response<TimelineReaction>) {

        Log.d(TAG, "post timeline reaction call: ${call.request().url}  response: ${response.code()}")

        if (response.isSuccessful) {
            // persist it
            saveTimelineReaction(response.body(), context)

            // notify callbacks immediately
            for (callback in timelineReactionPostCallback)
                callback.onSuccess()

        } else if (response.code() == 401) {
            // A 401 logs on the first attempt and is reported to every listener as a failure.
            if (!isRetry) {
                Log.d(TAG, "token invalid")
            }

            for (callback in timelineReactionPostCallback)
                // The message is only the status code, so listeners see "401" here.
                callback.onFailure(Throwable(response.code().toString()))

        } else {
            when (response.code()) {

                403 -> {
                    // login required - forward to login page if MainActivity is visible

                    // FIXME: notify callback and navigate anyway???

                    Log.d(TAG, "post timeline reaction, login required")
                    // A 403 opens login only while MainActivity is in the foreground; otherwise
                    // listeners are told of the failure.
                    if (MyApplication.isMainActivityInForeground) {

                        // These three fields are set before launchLoginActivity, so they are
                        // already in place when the login result is reported in
                        // REPORT_IN_SINGLE_SYNC mode.
                        loginResultInSingleSyncCallback.syncType =
                            LoginCallbackSyncType.TIMELINE_POST_REACTION
                        loginResultInSingleSyncCallback.id = postingId
                        loginResultInSingleSyncCallback.context = context

                        // If styling or eventApp is null, the safe calls pass a null login URL to
                        // launchLoginActivity.
                        launchLoginActivity(styling?.eventApp?.login_url,
                            LoginActivity.REPORT_IN_SINGLE_SYNC)
                    } else {
                        for (callback in timelineReactionPostCallback)
                            callback.onFailure(Throwable(response.code().toString()))
                    }
                }

                else -> {
                    Log.d(TAG, "post timeline reaction failure: " + response.code())

                    // notify callbacks immediately
                    for (callback in timelineReactionPostCallback)
                        callback.onFailure(Throwable(response.code().toString()))
                }
            }
        }
    }

    /**
     * Network or conversion failures arrive here with no response, so the original Throwable is
     * passed on unchanged.
     */
    override fun onFailure(call: Call<TimelineReaction>, t: Throwable) {
        Log.d(TAG, "post timeline reaction failure: " + t.message)

        // notify callbacks immediately
        for (callback in timelineReactionPostCallback)
            callback.onFailure(t)
    }


}
