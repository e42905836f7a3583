/*
 * Handles the result of a token request made for a calendar-list sync. A successful HTTP response
 * stores the new token, resets the calendar-list sync state kept in SyncManager, and starts the
 * sync again for the same calendar ids. An unsuccessful response or a transport failure is
 * reported as a Throwable to every registered calendar-list listener. The state is cleared before
 * the restart, so the new run begins with no status, no responses and an empty throwable map.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.calendarIdListToBeSynced
import at.fenvaria.eventbert.apiclient.SyncManager.calendarListSyncResponses
import at.fenvaria.eventbert.apiclient.SyncManager.calendarListSyncStatus
import at.fenvaria.eventbert.apiclient.SyncManager.calendarListSyncThrowables
import at.fenvaria.eventbert.apiclient.SyncManager.eventbertCalendarListSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager.storeToken
import at.fenvaria.eventbert.apiclient.SyncManager.syncListOfCalendarItems
import retrofit2.Call
import retrofit2.Response

internal class CalendarListTokenCallback : AccessTokenCallback {

    override fun onAccessTokenSuccess(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>,
        context: Context
    ) {

        if (response.isSuccessful) {
            Log.d(TAG, "onAccessTokenSuccess response is successful")

            // The three body fields are force-unwrapped, so a successful response with a missing
            // body or field throws a NullPointerException before any token is stored.
            storeToken(
                context, AccessToken(
                    response.body()?.tokenType!!,
                    response.body()?.accessToken!!,
                    response.body()?.expiresIn!!
                )
            )

            // clean sync data
            calendarListSyncStatus = null
            calendarListSyncResponses = null
            // Throwables get a fresh empty map, while status and responses are set to null.
            calendarListSyncThrowables = HashMap()

            // now sync again
            syncListOfCalendarItems(calendarIdListToBeSynced!!, context)

        } else {
            Log.d(TAG, "onAccessTokenSuccess response is not successful")
            // The Throwable's message is only the HTTP status code, for example "401".
            for (callback in eventbertCalendarListSyncCallback) {
                callback.onEventbertCalendarListCallbackFailure(
                    Throwable(response.code().toString())
                )
            }
        }
    }

    override fun onAccessTokenFailure(
        call: Call<AccessTokenResponse>,
        t: Throwable,
        context: Context
    ) {
        Log.d(TAG, "onAccessTokenFailure")

        for (callback in eventbertCalendarListSyncCallback) {
            callback.onEventbertCalendarListCallbackFailure(t)
        }
    }
}
