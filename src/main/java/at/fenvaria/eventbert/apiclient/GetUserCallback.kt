/*
 * A success may bring a null user, and a failure may bring a null Call.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.timeline.Author
import retrofit2.Call

interface GetUserCallback {
    fun onGetUserSuccess(call: Call<Author>, user : Author? )
    fun onGetUserFailure(call: Call<Author>?, t : Throwable)
}
