/*
 * Handles the result of a single calendar sync that can recover from auth errors. A success stores
 * the calendar, renews a subscribed calendar and notifies every registered calendar callback. A
 * 401 goes through AccessTokenCallbackForCalendarById, which stores a new token and calls
 * syncCalendarByIdWithTokenCheck again. A 403 hands off to the login screen, with the sync
 * parameters saved in SyncManager.loginResultInSingleSyncCallback. Other errors and request
 * failures reach the callbacks as failures.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.data.calendar.EventbertCalendarDto
import at.fenvaria.eventbert.login.LoginActivity
import at.fenvaria.eventbert.util.PreferenceHelper
import java.net.UnknownHostException
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Callback for syncing the calendar with the given ID. On a 401 response the token is refreshed and the sync retried once.
 */
class CalendarByIdWithTokenCheckCallback(
    private val id: Long,
    private val context: Context,
    private val isRetry: Boolean,
    private val doIncremental: Boolean
) : Callback<EventbertCalendarDto> {

    override fun onResponse(call: Call<EventbertCalendarDto>, response: Response<EventbertCalendarDto>) {
        Log.d(SyncManager.TAG, "onCalendarById onResponse")
        if (response.isSuccessful) {

            // The timestamp and pending flag are updated before the body is checked, so they
            // change even for a successful response that has no body.
            SyncFlagManager.setCalendarSyncTimestamp(id, Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncManager.SyncTypes.CALENDAR, context, id)

            Log.d(SyncManager.TAG, "onCalendarById response successful")

            response.body()?.let {
                SyncManager.saveCalendarItem(it, context)
            }

            // A calendar that is already subscribed is unsubscribed and then subscribed again from
            // the freshly received data; calendars that are not subscribed are left alone.
            if (PreferenceHelper.isCalendarSubscribed(response.body()!!.id, context)) {
                Log.d(SyncManager.TAG, "Resubscribing while single CalendarSync for calendar: " + response.body()?.title + "/" + response.body()?.id)
                PreferenceHelper.unsubscribeToCalendar(response.body()!!.toEventbertCalendar(), context)
                PreferenceHelper.subscribeToCalendar(response.body()!!.toEventbertCalendar(), context)
            }

            for (callback in SyncManager.eventbertCalendarCallbacks) {
                callback.onEventbertCalendarSyncSuccess(call, response)
            }
        } else {
            Log.d(SyncManager.TAG, "onCalendarById response not successful")
            if (response.code() == 401) {
                Log.d(SyncManager.TAG, "invalid token")
                // When isRetry is false, one refresh is attempted. When isRetry is true, a 401 is
                // final and every callback gets a failure instead of another refresh.
                if (!isRetry) {
                    Log.d(SyncManager.TAG, "retry")
                    val callback: AccessTokenCallback = AccessTokenCallbackForCalendarById(id)
                    SyncManager.getToken(callback, context)
                } else {
                    for (callback in SyncManager.eventbertCalendarCallbacks) {
                        callback.onEventbertCalendarSyncFailure(call, Throwable("CalendarSync failed after retry"))
                    }
                }
            } else if (response.code() == 403) {
                // Forbidden response
                // Launch Login Activity
                // Set callback with Info which calendar shall be synced after successful login

                if (!isRetry && MyApplication.isMainActivityInForeground) {
                    // This is reached only on a first attempt while the main activity is in the
                    // foreground; in any other case a 403 notifies no callback. These three fields
                    // tell the login result handler which calendar to sync again and whether to do
                    // it incrementally, so they are filled in before the login screen is launched.
                    SyncManager.loginResultInSingleSyncCallback.syncType = LoginCallbackSyncType.CALENDAR
                    SyncManager.loginResultInSingleSyncCallback.doIncremental = doIncremental
                    SyncManager.loginResultInSingleSyncCallback.id = id

                    // Either step of the safe-call chain may be null, and in that case a null url
                    // is passed to launchLoginActivity.
                    val url: String? = SyncManager.styling?.eventApp?.login_url
                    SyncManager.launchLoginActivity(url, LoginActivity.REPORT_IN_SINGLE_SYNC)
                }
            } else {
                for (callback in SyncManager.eventbertCalendarCallbacks) {
                    callback.onEventbertCalendarSyncFailure(call, Throwable("CalendarSync failed with code " + response.code()))
                }
            }
        }
    }

    override fun onFailure(call: Call<EventbertCalendarDto>, t: Throwable) {
        Log.d(SyncManager.TAG, "onCalendarSyncById Failure: " + t.message)
        for (callback in SyncManager.eventbertCalendarCallbacks) {
            // Only a direct UnknownHostException is mapped to "10" here; one wrapped as a cause is
            // passed through unchanged.
            if (t is UnknownHostException) {
                callback.onEventbertCalendarSyncFailure(call, Throwable("10"))
            } else {
                callback.onEventbertCalendarSyncFailure(call, t)
            }
        }
    }


}
