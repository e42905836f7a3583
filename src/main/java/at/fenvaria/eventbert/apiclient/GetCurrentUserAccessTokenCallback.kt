/*
 * Receives the token refreshed after a 401 on the current-user request, stores it, and repeats the
 * user request. The repeat is marked as a retry, so a second 401 there ends in failure. Token
 * errors go to every listener in SyncManager.userCallback.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context

import retrofit2.Call
import retrofit2.Response

class GetCurrentUserAccessTokenCallback() : AccessTokenCallback {

    override fun onAccessTokenSuccess(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>,
        context: Context
    ) {
        if (response.isSuccessful) {
            SyncManager.storeToken(
                context,
                AccessToken(
                    response.body()?.tokenType!!,
                    response.body()?.accessToken!!,
                    response.body()?.expiresIn!!
                )
            )
            SyncManager.getCurrentUser(context, true)
        } else {
            for (callback in SyncManager.userCallback) {
                // The call is null because this callback never holds the original user Call; only
                // the status code is passed on as the message.
                callback.onGetUserFailure(null, Throwable(response.code().toString()))
            }
        }
    }

    override fun onAccessTokenFailure(
        call: Call<AccessTokenResponse>,
        t: Throwable,
        context: Context
    ) {
        for (callback in SyncManager.userCallback) {
            callback.onGetUserFailure(null, t)
        }
    }

}
