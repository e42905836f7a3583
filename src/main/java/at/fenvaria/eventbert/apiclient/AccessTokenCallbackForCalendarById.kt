/*
 * Handles the result of a token refresh made for a calendar sync. A usable token is stored, and
 * then the sync of calendar id is started again. An error response or a failed request is passed
 * to every registered calendar callback as a sync failure, with a null call.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import retrofit2.Call
import retrofit2.Response

class AccessTokenCallbackForCalendarById(val id: Long) : AccessTokenCallback {
    override fun onAccessTokenSuccess(call: Call<AccessTokenResponse>, response: Response<AccessTokenResponse>, context: Context) {
        if (response.isSuccessful) {
            Log.d(SyncManager.TAG, "token refresh successful")
            // The body and its tokenType, accessToken and expiresIn must all be non-null; if any
            // is missing, the !! throws a NullPointerException.
            val accessToken = AccessToken(response.body()!!.tokenType!!, response.body()!!.accessToken!!, response.body()!!.expiresIn!!)
            SyncManager.storeToken(context, accessToken)
            SyncManager.syncCalendarByIdWithTokenCheck(id, context, true)
        } else {
            Log.d(SyncManager.TAG, "token refresh response unsuccessful")
            for (callback in SyncManager.eventbertCalendarCallbacks) {
                callback.onEventbertCalendarSyncFailure(null, Throwable(response.code().toString()))
            }
        }
    }

    override fun onAccessTokenFailure(call: Call<AccessTokenResponse>, t: Throwable, context: Context) {
        Log.d(SyncManager.TAG, "token refresh failed")
        for (callback in SyncManager.eventbertCalendarCallbacks) {
            callback.onEventbertCalendarSyncFailure(null, t)
        }
    }

}
