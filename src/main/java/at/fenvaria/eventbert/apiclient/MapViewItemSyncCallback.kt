package at.fenvaria.eventbert.apiclient

import retrofit2.Call
import retrofit2.Response

/**
 * Listener of SyncManager.mapViewItemCallbacks; the body is the list of MapViewItemDto.
 */
interface MapViewItemSyncCallback {
    fun onMapViewItemSyncSuccess(call: Call<Any>, response: Response<Any>)
    fun onMapViewItemSyncFailure(call: Call<Any>?, t: Throwable)
}
