/*
 * Handles the result of a room list request. On success it records the sync time, clears the room
 * sync flag, stores the returned rooms and then reports success; every other outcome is reported
 * as a failure. reportAsFullSync picks where results go: the full sync aggregate, tagged
 * ROOM_ITEMS, or each listener in SyncManager.roomCallbacks. Both methods set waitOn to true as
 * their last step, so a caller watching that flag sees the request as finished only after results
 * are stored and reported.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomDto

import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * waitOn is owned by the caller and is only ever set to true here, never reset.
 */
class SyncRoomsCallback(private val reportAsFullSync: Boolean,private val context: Context,private val waitOn: AtomicBoolean) : Callback<Any> {

    override fun onFailure(call: Call<Any>, t: Throwable) {
        Log.d(SyncManager.TAG, "onSyncRoomFailure")
        //if sync fails read previously stored data
        SyncManager.roomList = SyncManager.readRoomItems()
        if (reportAsFullSync){
            SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.ROOM_ITEMS), t, context)
        } else {
            for (callback in SyncManager.roomCallbacks) {
                callback.onRoomSyncFailure(call, t)
            }
        }
        waitOn.set(true)
    }

    override fun onResponse(callRoomItem: Call<Any>, response: Response<Any>) {
        if (response.isSuccessful) {
            SyncFlagManager.setRoomSyncTimestamp(Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.ROOM_ITEMS, context)
            // The callback is typed Any, so the body is cast to the room DTO list before saving.
            // The timestamp and flag are already updated at this point.
            val roomItems: List<AgendaItemRoomDto> = response.body() as List<AgendaItemRoomDto>;
            SyncManager.saveRoomItems(roomItems, context)
            if (reportAsFullSync) {
                SyncManager.fullSyncCallBackSuccess(SyncTypeObject(SyncTypes.ROOM_ITEMS),response,context)
            } else {
                for (callback in SyncManager.roomCallbacks) {
                    callback.onRoomSyncSuccess(callRoomItem, response)
                }
            }
        } else {
            // The 401 branch and the other branch report the same way; the only difference is the
            // log line. In both, the status code becomes the Throwable message, for example "401"
            // or "500".
            if (response.code() == 401) {
                Log.d(SyncManager.TAG, "sync rooms errorCode: 401")
                if (reportAsFullSync){
                    SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.ROOM_ITEMS), Throwable(response.code().toString()),context)
                } else {
                    for (callback in SyncManager.roomCallbacks) {
                        callback.onRoomSyncFailure(callRoomItem, Throwable(response.code().toString()))
                    }
                }
            } else {
                if (reportAsFullSync){
                    SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.ROOM_ITEMS), Throwable(response.code().toString()),context)
                } else {
                    for (callback in SyncManager.roomCallbacks) {
                        callback.onRoomSyncFailure(callRoomItem, Throwable(response.code().toString()))
                    }
                }
            }
        }
        // This is reached on every response path, after listeners or the full sync have been told
        // the outcome.
        waitOn.set(true)
    }
}
