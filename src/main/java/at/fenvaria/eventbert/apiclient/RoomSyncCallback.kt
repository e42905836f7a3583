package at.fenvaria.eventbert.apiclient

import retrofit2.Call
import retrofit2.Response

/**
 * Listener of SyncManager.roomCallbacks; the body is the list of AgendaItemRoomDto.
 */
interface RoomSyncCallback {
    fun onRoomSyncSuccess(call: Call<Any>, response: Response<Any>)
    fun onRoomSyncFailure(call: Call<Any>, t: Throwable)
}
