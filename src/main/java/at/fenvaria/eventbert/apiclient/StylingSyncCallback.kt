/*
 * Receives the styling request's outcome: the call with its Styling list response, or the
 * Throwable, where the call may be null.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.Styling
import retrofit2.Call
import retrofit2.Response

interface StylingSyncCallback {
    fun onStylingSyncSucess(call: Call<List<Styling>>, response: Response<List<Styling>>)
    fun onStylingSyncFailure(call: Call<List<Styling>>?, t: Throwable)
}
