/*
 * Receives the result of a map view item fetch and reports the outcome to one of two places,
 * chosen by reportAsFullSync: the full-sync bookkeeping in SyncManager, or every registered map
 * view item callback. A 2xx reply stamps the map sync time, clears the MAP_VIEW_ITEMS should-sync
 * flag and saves the body. Error replies leave those flags and the in-memory list untouched. A
 * failed request reloads the list from storage instead. Every path ends by setting waitOn to true,
 * which signals the side waiting on that shared flag.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes

import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * waitOn is shared with the caller and is only ever set to true here, never reset.
 */
class MapViewItemsFetchCallback(
        private val context: Context,
        val reportAsFullSync: kotlin.Boolean,
        private val waitOn: AtomicBoolean
) : Callback<Any> {

    override fun onFailure(call: Call<Any>, t: Throwable) {

        Log.d(SyncManager.TAG, "onMapViewItemSyncFailure")
        // On a failed request, SyncManager.mapViewItemList is replaced with whatever
        // readMapViewItems returns from storage.
        SyncManager.mapViewItemList = SyncManager.readMapViewItems(context)
        if (reportAsFullSync) { // special handling for full sync
            SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.MAP_VIEW_ITEMS), t, context)
        } else { // normal process - notify everyone who wants to know
            for (callback in SyncManager.mapViewItemCallbacks) {
                callback.onMapViewItemSyncFailure(call, t)
            }
        }
        waitOn.set(true)     //stop waiting
    }

    override fun onResponse(callMapItems: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            // The sync timestamp and the should-sync flag change only on a 2xx reply, before the
            // list is saved and the result is reported.
            SyncFlagManager.setMapSyncTimestamp(Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.MAP_VIEW_ITEMS, context)
            val list = response.body()!! as List<*>
            SyncManager.saveMapViewItems(list, context)
            if (reportAsFullSync) {
                SyncManager.fullSyncCallBackSuccess(SyncTypeObject(SyncTypes.MAP_VIEW_ITEMS), response, context)
            } else { // normal process - notify everyone who wants to know
                for (callback in SyncManager.mapViewItemCallbacks) {
                    callback.onMapViewItemSyncSuccess(callMapItems, response)
                }
            }

        } else if (response.code() == 401) {
            // A 401 gets no token refresh in this class. It is reported exactly like any other
            // error code, with the code, e.g. "401", as the Throwable message.
            Log.d(SyncManager.TAG, "sync map view items errorCode: " + 401)
            // special handling for full sync
            if (reportAsFullSync) {
                SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.MAP_VIEW_ITEMS),
                        Throwable(response.code().toString()), context)
            } else { // normal process - notify everyone who wants to know
                for (callback in SyncManager.mapViewItemCallbacks) {
                    callback.onMapViewItemSyncFailure(callMapItems,
                            Throwable(response.code().toString()))
                }
            }
        } else {
            // special handling for full sync
            if (reportAsFullSync) {
                SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.MAP_VIEW_ITEMS),
                        Throwable(response.code().toString()), context)
            } else { // normal process - notify everyone who wants to know
                for (callback in SyncManager.mapViewItemCallbacks) {
                    callback.onMapViewItemSyncFailure(callMapItems,
                            Throwable(response.code().toString()))
                }
            }
        }
        // The flag is set after notifying, so the waiting side resumes only once the listeners or
        // the full-sync state have been updated.
        waitOn.set(true)    //stop waiting
    }
}
