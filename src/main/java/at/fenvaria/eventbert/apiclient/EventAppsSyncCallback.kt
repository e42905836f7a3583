/*
 * Receives the outcome of an event-app list request: the call with its EventCode list response, or
 * the call with the failure's Throwable.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.EventCode
import retrofit2.Call
import retrofit2.Response

interface EventAppsSyncCallback {
    fun onEventAppsSyncSuccess(call: Call<List<EventCode>>, response: Response<List<EventCode>>)
    fun onEventAppsSyncFailure(call: Call<List<EventCode>>, t: Throwable)
}
