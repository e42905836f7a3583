/*
 * Receives the outcome of an auth-state request: the HTTP response on success, or the Throwable on
 * failure.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.AuthStateResponse
import retrofit2.Call
import retrofit2.Response

interface AuthStateCallback {
    fun onAuthStateSuccess(call: Call<AuthStateResponse>, authResponse : Response<AuthStateResponse> )
    fun onAuthStateFailure(call: Call<AuthStateResponse>, t : Throwable)
}
