/*
 * Runs after a timeline reaction sync is rejected with 401. If the token reply is successful, the
 * new token is stored and SyncManager.getTimelineReactions is called again with true as its last
 * argument. The doIncremental value given by TimelineReactionsCallback is passed along unchanged,
 * so the repeated sync is of the same kind, incremental or full, as the rejected one. When the
 * token reply is unsuccessful or the request fails, every listener in
 * SyncManager.timelineReactionSyncCallback gets the failure and the sync is not repeated.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import retrofit2.Call
import retrofit2.Response

//refreshes the access token after a rejected timeline reaction sync and retries the sync
class TimelineReactionsAccessTokenCallback(val doIncremental: Boolean) : AccessTokenCallback {

    override fun onAccessTokenSuccess(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>,
        context: Context
    ) {
        Log.d(SyncManager.TAG, "getTimelineReactions - Token refresh response: ${response.code()}")

        if (response.isSuccessful) {
            Log.d(SyncManager.TAG, "getTimelineReactions - Token refresh successful response")

            SyncManager.storeToken(
                context,
                AccessToken(
                    response.body()?.tokenType!!,
                    response.body()?.accessToken!!,
                    response.body()?.expiresIn!!
                )
            )

            //try again with new token
            SyncManager.getTimelineReactions(context, doIncremental, true)
        } else {
            Log.d(SyncManager.TAG, "getTimelineReactions - Token refresh response not successful")

            for (callback in SyncManager.timelineReactionSyncCallback) {
                // The listener receives only the HTTP status code of the token reply as the
                // message, for example "400".
                callback.onFailure(Throwable(response.code().toString()))
            }
        }
    }

    override fun onAccessTokenFailure(
        call: Call<AccessTokenResponse>,
        t: Throwable,
        context: Context
    ) {
        Log.d(SyncManager.TAG, "getTimelineReactions - Token refresh failed")
        for (callback in SyncManager.timelineReactionSyncCallback) {
            callback.onFailure(t)
        }
    }

}
