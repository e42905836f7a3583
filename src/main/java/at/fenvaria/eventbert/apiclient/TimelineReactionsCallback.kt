/*
 * Handles the reply to a timeline reaction sync. A successful reply records the current time as
 * the sync timestamp, clears the should-sync flag for TIME_LINE_REACTION, and saves the returned
 * list if it has entries. It then notifies each listener in
 * SyncManager.timelineReactionSyncCallback. On the first 401, TimelineReactionsAccessTokenCallback
 * refreshes the token and repeats the sync with the same doIncremental value. A 401 on that retry,
 * any other error code, or a network failure is passed to the listeners as a failure.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.data.timeline.TimelineReaction

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TimelineReactionsCallback(val context: Context, val isRetry: Boolean, val doIncremental: Boolean) :
    Callback<List<*>> {

    override fun onResponse(call: Call<List<*>>, response: Response<List<*>>) {
        Log.d(SyncManager.TAG, "timeline reaction sync on response: " + response.code())

        if (response.isSuccessful) {

            // The timestamp and flag are updated for every successful reply, including one with an
            // empty list, so a sync that returns no reactions still counts as done.
            SyncFlagManager.setTimelineReactionSyncTimestamp(Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncManager.SyncTypes.TIME_LINE_REACTION, context)

            // A null or empty body skips saving, but the listeners below are still called with the
            // response.
            if (response.body() != null && !response.body()!!.isEmpty()) {
                val reactionList = response.body()
                SyncManager.saveTimelineReactions(reactionList, context)
            }

            for (callback in SyncManager.timelineReactionSyncCallback) {
                // These casts are unchecked because of type erasure, so the list elements are not
                // checked against TimelineReaction here.
                callback.onSuccess(call as Call<List<TimelineReaction>>, response as Response<List<TimelineReaction>>)
            }

        } else {
            Log.d(SyncManager.TAG, "timeline reaction sync not successful: " + response.code())
            if (response.code() == 401) {
                // When isRetry is false, a token refresh is attempted once; when it is true, the
                // loop stops and the error goes to the listeners.
                if (!isRetry) {
                    val timelineReactionsAccessTokenCallback =
                            TimelineReactionsAccessTokenCallback(doIncremental)
                    SyncManager.getToken(timelineReactionsAccessTokenCallback, context)
                } else {
                    for (callback in SyncManager.timelineReactionSyncCallback) {
                        callback.onFailure(Throwable("Timeline Reaction sync failed after retry"))
                    }
                }
            } else {
                for (callback in SyncManager.timelineReactionSyncCallback) {
                    callback.onFailure(Throwable("Timeline Reaction sync failed: " + response.code()))
                }
            }
        }
    }

    override fun onFailure(call: Call<List<*>>, t: Throwable) {
        Log.d(SyncManager.TAG, "timeline get reaction failure: " + t.message)

        for (callback in SyncManager.timelineReactionSyncCallback) {
            callback.onFailure(t)
        }
    }
}
