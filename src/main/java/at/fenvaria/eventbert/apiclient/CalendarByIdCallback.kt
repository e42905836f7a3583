/*
 * Handles the result of fetching a single calendar by id outside a full sync. On success it
 * records the sync time, clears the pending flag, saves the calendar and reports success for the
 * id. An error status or a request failure is reported as a failure for the id through
 * SyncManager's list-sync failure hook.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import at.fenvaria.eventbert.data.calendar.EventbertCalendarDto
import java.net.UnknownHostException
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CalendarByIdCallback(private val id: Long, private val context: Context) : Callback<EventbertCalendarDto> {
    override fun onFailure(call: Call<EventbertCalendarDto>, t: Throwable) {
        // An UnknownHostException, direct or as cause, is reported as the code "10" instead of the original
        // throwable.
        if (t is UnknownHostException || t.cause is UnknownHostException) {
            SyncManager.onListCalendarItemsSyncFailure(id, Throwable("10"), context)
        } else {
            SyncManager.onListCalendarItemsSyncFailure(id, t, context)
        }
    }

    override fun onResponse(call: Call<EventbertCalendarDto>, response: Response<EventbertCalendarDto>) {
        if (response.isSuccessful) {
            SyncFlagManager.setCalendarSyncTimestamp(id, Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncManager.SyncTypes.CALENDAR, context, id)

            response.body()?.let {
                SyncManager.saveCalendarItem(it, context)
            }
            SyncManager.onListCalendarItemsSyncSuccess(id, response, context)

        } else {
            // The HTTP status code becomes the failure message, so a 404 is reported as
            // Throwable("404").
            SyncManager.onListCalendarItemsSyncFailure(id, Throwable(response.code().toString()), context)
        }
    }
}
