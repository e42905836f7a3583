/*
 * Handles one calendar fetched during a full sync. On success it records the sync time, clears the
 * pending flag, saves the calendar and renews the calendar's subscription if one exists, then
 * reports success to the full sync. An error status or a request failure is reported to the full
 * sync as a failure for the same calendar id.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.data.calendar.EventbertCalendarDto
import at.fenvaria.eventbert.util.PreferenceHelper
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CalendarFromMenuItemInFullSyncCallback(val id: Long, val context: Context) : Callback<EventbertCalendarDto> {
    override fun onResponse(call: Call<EventbertCalendarDto>, response: Response<EventbertCalendarDto>) {
        if (response.isSuccessful) {
            // The timestamp uses the requested id, while the flag is cleared with the id in the
            // response body; the !! on the body throws if a successful response carries none.
            SyncFlagManager.setCalendarSyncTimestamp(id, Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncManager.SyncTypes.CALENDAR, context, response.body()!!.id)

            response.body()?.let { calendarItem ->
                SyncManager.saveCalendarItem(calendarItem, context)
            }

            // Unsubscribing and then subscribing again with the new data refreshes an existing
            // subscription; calendars that are not subscribed stay unsubscribed.
            if (PreferenceHelper.isCalendarSubscribed(response.body()!!.id, context)) {
                Log.d(SyncManager.TAG, "Resubscribing while Calendar sync in FullSync: " + response.body()?.title + "/" + response.body()?.id)
                PreferenceHelper.unsubscribeToCalendar(response.body()!!.toEventbertCalendar(), context)
                PreferenceHelper.subscribeToCalendar(response.body()!!.toEventbertCalendar(), context)
            }

            SyncManager.fullSyncCallBackSuccess(SyncTypeObject(SyncManager.SyncTypes.CALENDAR, id), response, context)
        } else {
            // Every error status, 401 included, is reported with its code as the message, so a 403
            // becomes Throwable("403").
            if (response.code() == 401) {
                Log.d(SyncManager.TAG, "calendarFromMenuItemFailure: - calendarId:" + id + " / responseCode: " + response.code())
                SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncManager.SyncTypes.CALENDAR, id), Throwable(response.code().toString()), context)
            } else {
                Log.d(SyncManager.TAG, "calendarFromMenuItemFailure: - calendarId:" + id + " / responseCode: " + response.code())
                SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncManager.SyncTypes.CALENDAR, id), Throwable(response.code().toString()), context)
            }
        }
    }

    override fun onFailure(call: Call<EventbertCalendarDto>, t: Throwable) {
        Log.d(SyncManager.TAG, "syncCalendarFromMenuItemInFullSync failure")
        SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncManager.SyncTypes.CALENDAR, id), t, context)
    }
}
