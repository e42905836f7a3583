/*
 * Continues a by-id timeline sync after a 401. A successful token response is turned into an
 * AccessToken and stored, then the timeline sync is repeated with the retry flag set. A failed
 * token request or a non-success token response is passed to every timeline listener, with a null
 * Call.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context

import retrofit2.Call
import retrofit2.Response

//parameter := time_line_id
class TimelineAccessTokenCallback(private val id: Long, private val doIncremental: Boolean) : AccessTokenCallback {
    override fun onAccessTokenSuccess(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>,
        context: Context
    ) {

        if (response.isSuccessful){
            // The !! operators throw a NullPointerException if the body or any of the three fields
            // is null, before the token is stored.
            val accessToken = AccessToken(response.body()?.tokenType!!, response.body()?.accessToken!!, response.body()?.expiresIn!!)
            SyncManager.storeToken(context, accessToken)
            // retry the timeline sync once with the fresh token
            SyncManager.syncTimelineByIdWidthTokenCheck(id, context, doIncremental, true)
        } else{
            // There is no timeline Call object here, so listeners get null and the token status
            // code as the message, for example "400".
            for (callback in SyncManager.timelineCallbacks) {
                callback.onTimelineSyncFailure(
                    null,
                    Throwable(response.code().toString())
                )
            }
        }
    }

    override fun onAccessTokenFailure(
        call: Call<AccessTokenResponse>,
        t: Throwable,
        context: Context
    ) {
        // Same reporting as a non-success token response, but passing the transport error itself.
        for (callback in SyncManager.timelineCallbacks) {
            callback.onTimelineSyncFailure(null, t)
        }
    }
}
