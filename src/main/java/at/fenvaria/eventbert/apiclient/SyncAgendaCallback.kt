/*
 * Receives the agenda list for a sync that is either part of a full sync or runs on its own, as
 * reportAsFullSync decides. As part of a full sync, the outcome goes to fullSyncCallBackFailure or
 * fullSyncCallBackSuccess, tagged with AGENDA_ITEMS. Otherwise it goes to each listener in
 * agendaCallbacks. Both methods set waitOn to true after reporting, and that flag tells whoever
 * holds it that this call has finished.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.agendaCallbacks
import at.fenvaria.eventbert.apiclient.SyncManager.agendaItemList
import at.fenvaria.eventbert.apiclient.SyncManager.fullSyncCallBackFailure
import at.fenvaria.eventbert.apiclient.SyncManager.fullSyncCallBackSuccess
import at.fenvaria.eventbert.apiclient.SyncManager.saveAgendaItems
import at.fenvaria.eventbert.data.agendaitem.AgendaItemDto
import at.fenvaria.eventbert.database.DatabaseHandler
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

/**
 * handels success and failure of the sync agenda call and saves the received agenda items
 * distinguishes between full and single sync and reports back the call result to the callback functions
 */
class SyncAgendaCallback(private val context: Context, private val reportAsFullSync: Boolean, private val waitOn: AtomicBoolean) :
    Callback<List<AgendaItemDto>> {
    override fun onFailure(call: Call<List<AgendaItemDto>>, t: Throwable) {
        Log.d(TAG, "onSyncAgendaFailure")
        // No data arrived, so the shared agendaItemList is refilled from the items already in the
        // database before the failure is reported.
        agendaItemList = DatabaseHandler.getAllAgendaItemsWithRooms(context)
        if (reportAsFullSync)
            fullSyncCallBackFailure(SyncTypeObject(SyncTypes.AGENDA_ITEMS), t, context)
        else {
            for (callback in agendaCallbacks) {
                callback.onAgendaSyncFailure(call, t)
            }
        }
        // This is set last, so the flag turns true only after the result has been handed on.
        waitOn.set(true)
    }

    override fun onResponse(callAgendaItem: Call<List<AgendaItemDto>>, response: Response<List<AgendaItemDto>>) {
        if (response.isSuccessful) {
            // Timestamp and should-do-sync flag change only on a 2xx reply. The error branches
            // leave the flag as it was.
            SyncFlagManager.setAgendaSyncTimestamp(Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.AGENDA_ITEMS, context)
            val responseListAgendaItem = response.body() as List<AgendaItemDto>
            // The items are saved before success is reported.
            saveAgendaItems(responseListAgendaItem, context)
            if (reportAsFullSync)
                fullSyncCallBackSuccess(SyncTypeObject(SyncTypes.AGENDA_ITEMS), response, context)
            else {
                for (callback in agendaCallbacks) {
                    callback.onAgendaSyncSuccess(callAgendaItem, response)
                }
            }
        } else if (response.code() == 401) {
            // A 401 only gets its own log line. No token refresh is tried here, and the report is
            // the same as in the generic error branch below.
            Log.d(TAG, "sync agenda errorCode: 401")
            if (reportAsFullSync)
                fullSyncCallBackFailure(SyncTypeObject(SyncTypes.AGENDA_ITEMS),
                    Throwable(response.code().toString()), context)
            else {
                for (callback in agendaCallbacks) {
                    callback.onAgendaSyncFailure(callAgendaItem,
                        Throwable(response.code().toString()) )
                }
            }
        } else {
            // Any other status is reported with the code as text: a 503 reply becomes a failure
            // whose message is "503".
            if (reportAsFullSync)
                fullSyncCallBackFailure(SyncTypeObject(SyncTypes.AGENDA_ITEMS),
                    Throwable(response.code().toString()), context)
            else {
                for (callback in agendaCallbacks) {
                    callback.onAgendaSyncFailure(callAgendaItem, Throwable(response.code().toString()))
                }
            }
        }
        waitOn.set(true)
    }
}
