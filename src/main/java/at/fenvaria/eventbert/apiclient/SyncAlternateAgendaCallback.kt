/*
 * Receives the agenda list from an alternate agenda request and saves it. The outcome goes to the
 * full-sync handlers or to each listener in agendaCallbacks, as reportAsFullSync decides. Both
 * methods set waitOn to true after reporting, so the holder of that flag can tell the call has
 * finished.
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
import java.util.concurrent.atomic.AtomicBoolean

/**
 * handels success and failure of the alternate call to refresh the agenda item data
 */
class SyncAlternateAgendaCallback(private val context: Context,  private val reportAsFullSync: Boolean, private val waitOn: AtomicBoolean) :
    Callback<List<AgendaItemDto>> {
    override fun onFailure(call: Call<List<AgendaItemDto>>, t: Throwable) {
        Log.d(TAG, "onSyncAlternateAgendaItemsFailure")
        // No data was received, so the shared agendaItemList is reloaded from the database to
        // match what is stored.
        agendaItemList = DatabaseHandler.getAllAgendaItemsWithRooms(context)
        if (reportAsFullSync) {
            fullSyncCallBackFailure(SyncTypeObject(SyncTypes.AGENDA_ITEMS), t, context)
        } else {
            for (callback in agendaCallbacks) {
                callback.onAgendaSyncFailure(call, t)
            }
        }
        waitOn.set(true)
    }

    override fun onResponse(call: Call<List<AgendaItemDto>>, response: Response<List<AgendaItemDto>>) {
        // Unlike SyncAgendaCallback, a successful reply here saves the items but neither sets the
        // agenda sync timestamp nor clears the should-do-sync flag.
        if (response.isSuccessful) {
            val responseListAgendaItems = response.body() as List<AgendaItemDto>
            saveAgendaItems(responseListAgendaItems, context)
            if (reportAsFullSync)
                fullSyncCallBackSuccess(SyncTypeObject(SyncTypes.AGENDA_ITEMS), response, context)
            else {
                for (callback in agendaCallbacks) {
                    callback.onAgendaSyncSuccess(call, response)
                }
            }
        } else {
            // Every non-2xx status, 401 included, is handled the same way. The failure message is
            // the bare code, such as "404".
            if (reportAsFullSync) {
                fullSyncCallBackFailure(SyncTypeObject(SyncTypes.AGENDA_ITEMS), Throwable(response.code().toString()), context)
            } else {
                for (callback in agendaCallbacks) {
                    callback.onAgendaSyncFailure(call,
                        Throwable(response.code().toString())
                    )
                }
            }
        }
        waitOn.set(true)
    }
}
