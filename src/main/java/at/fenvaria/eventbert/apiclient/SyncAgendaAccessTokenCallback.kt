/*
 * Handles the result of the token refresh started when an agenda sync got a 401. If the refresh
 * succeeds, the new token is stored and syncAgendaWithTokenCheck runs again with true as its flag.
 * If the refresh returns a non-2xx response or fails in transport, each listener in
 * agendaCallbacks gets a failure with a null call, because the failed call is the token request,
 * not an agenda call.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.agendaCallbacks
import at.fenvaria.eventbert.apiclient.SyncManager.storeToken
import at.fenvaria.eventbert.apiclient.SyncManager.syncAgendaWithTokenCheck
import retrofit2.Call
import retrofit2.Response

/**
 * handels success and failure of the call to refresh the auth token
 * retries agenda sync if the token was refreshed successfully
 */
class SyncAgendaAccessTokenCallback : AccessTokenCallback {
    override fun onAccessTokenSuccess(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>,
        context: Context
    ) {
        Log.d(TAG, "onAccessTokenSuccess")
        if (response.isSuccessful) {
            // The token is stored first, so it is already saved when the agenda sync is repeated.
            storeToken(
                context,
                AccessToken(
                    response.body()?.tokenType!!,
                    response.body()?.accessToken!!,
                    response.body()?.expiresIn!!
                )
            )
            syncAgendaWithTokenCheck(context, true)
        } else {
            for (callback in agendaCallbacks) {
                // The Throwable message is only the status code: a rejected refresh answered with
                // 400 gives "400".
                callback.onAgendaSyncFailure(null, Throwable(response.code().toString()))
            }
        }
    }

    override fun onAccessTokenFailure(
        call: Call<AccessTokenResponse>,
        t: Throwable,
        context: Context
    ) {
        for (callback in agendaCallbacks) {
            callback.onAgendaSyncFailure(null, t)
        }
    }
}
