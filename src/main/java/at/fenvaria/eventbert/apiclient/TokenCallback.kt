/*
 * Wraps an AccessTokenCallback around the Retrofit token request. When the reply is successful and
 * has all three token fields, it stores the AccessToken and passes the token string to
 * SyncManager.resetUrl. Only after these steps does it call the wrapped callback's success method,
 * so the wrapped code runs with the new token already in place. A successful reply with a missing
 * field is sent to the failure method with its status code, for example "200", as are unsuccessful
 * replies. Network errors are also sent to the failure method, together with the original
 * Throwable.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TokenCallback(private val callback: AccessTokenCallback, private val context: Context) :
        Callback<AccessTokenResponse> {

    override fun onResponse(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>
    ) {
        // Only the presence of the token is logged, as true or false, not its value.
        Log.d(SyncManager.TAG, "get token, Token received: " + (response.body()?.accessToken != null))
        if (response.isSuccessful
                && response.body()?.tokenType != null
                && response.body()?.accessToken != null
                && response.body()?.expiresIn != null
        ) {

            val token = AccessToken(
                response.body()?.tokenType!!,
                response.body()?.accessToken!!,
                response.body()?.expiresIn!!
            )
            SyncManager.storeToken(context, token)
            SyncManager.resetUrl(context, token.token)
            callback.onAccessTokenSuccess(call, response, context)

        } else if (response.isSuccessful) {
            Log.d(javaClass.simpleName, "Token answer is null")
            callback.onAccessTokenFailure(
                call,
                Throwable(response.code().toString()),
                context
            )
        } else {
            Log.d(SyncManager.TAG, "get token response not successful: ${response.code()}")
            callback.onAccessTokenFailure(call, Throwable(response.code().toString()), context)
        }
    }

    override fun onFailure(call: Call<AccessTokenResponse>, t: Throwable) {
        Log.d(SyncManager.TAG, "aquiring Token failed")
        // The stack trace is printed before the error is passed on, so it shows up even if the
        // wrapped callback ignores it.
        t.printStackTrace()
        callback.onAccessTokenFailure(call, t, context)
    }

}
