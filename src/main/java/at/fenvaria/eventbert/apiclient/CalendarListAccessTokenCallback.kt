/*
 * Handles the reply to a token request made on behalf of a batch of calendars. When the reply
 * succeeds, it stores the new token and starts the sync of each calendar id again. When the reply
 * is not successful, or the request fails, it notifies every registered calendar-list sync
 * callback. It then clears the calendar sync status and sets SyncManager.calendarSyncInProgress
 * back to false.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Response

/**
 * The id list is only read when a reply arrives. An empty list still stores the token but starts
 * no calendar sync.
 */
class CalendarListAccessTokenCallback(
        private val idList: ArrayList<Long>) : AccessTokenCallback {
    override fun onAccessTokenSuccess(call: Call<AccessTokenResponse>,
                                      response: Response<AccessTokenResponse>,
                                      context: Context) {
        Log.d(SyncManager.TAG, "onAccessTokenSuccess token received: " + (response.body()?.accessToken != null))
        if (response.isSuccessful) {
            Log.d(SyncManager.TAG, "onAccessTokenSuccess response is successful")
            // The token is stored before the loop, so each syncCalendarById call below is issued
            // only after the new token has been saved.
            SyncManager.storeToken(context,
                    AccessToken(tokenType = response.body()?.tokenType!!,
                            token = response.body()?.accessToken!!,
                            expiresIn = response.body()?.expiresIn!!))

            for (calendarId: Long in idList) {
                // retry the sync of each requested calendar with the new token
                SyncManager.syncCalendarById(calendarId, context)
            }

        } else {
            // Both failure paths end the same way. Listeners are notified first, here with the
            // HTTP status code as the Throwable message (e.g. "401"). Only then is the shared
            // calendar sync state reset.
            Log.d(SyncManager.TAG, "onAccessTokenSuccess response is not successful")
            for (callback in SyncManager.eventbertCalendarListSyncCallback) {
                callback.onEventbertCalendarListCallbackFailure(Throwable(response.code().toString()))
            }
            SyncManager.clearCalendarSyncStatus()
            SyncManager.calendarSyncInProgress = false
        }
    }

    override fun onAccessTokenFailure(call: Call<AccessTokenResponse>, t: Throwable, context: Context) {
        Log.d(SyncManager.TAG, "onAccessTokenFailure")
        Log.d(SyncManager.TAG, "calendarId's: $idList")
        for (callback in SyncManager.eventbertCalendarListSyncCallback) {
            callback.onEventbertCalendarListCallbackFailure(t)
        }
        SyncManager.clearCalendarSyncStatus()
        SyncManager.calendarSyncInProgress = false
    }
}
