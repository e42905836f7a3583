/*
 * Receives the outcome of a single calendar request: the call with its EventbertCalendarDto
 * response, or the Throwable on failure, where the call may be null.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.calendar.EventbertCalendarDto
import retrofit2.Call
import retrofit2.Response

interface EventbertCalendarSyncCallback {
    fun onEventbertCalendarSyncSuccess(call: Call<EventbertCalendarDto>, response: Response<EventbertCalendarDto>)
    fun onEventbertCalendarSyncFailure(call: Call<EventbertCalendarDto>?, t: Throwable)
}
