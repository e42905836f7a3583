/*
 * Receives an access-token request's outcome: the Retrofit call with its response, or the thrown
 * error, each with a Context.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import retrofit2.Call
import retrofit2.Response

interface AccessTokenCallback {
    fun onAccessTokenSuccess(call: Call<AccessTokenResponse>, response: Response<AccessTokenResponse>, context: Context)
    fun onAccessTokenFailure(call: Call<AccessTokenResponse>, t: Throwable, context: Context)
}
