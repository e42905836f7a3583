package at.fenvaria.eventbert.apiclient

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Timeline posting delete callback
 *
 * Handles the deletion of a timeline post and adjusts local
 * databases according to the sync status of the server.
 */
interface TimelinePostingDeleteCallback {
    /**
     * Executed when a timeline post is successfully deleted on the server
     *
     * Implementation should remove the entry from the local database.
     *
     * @param response Server response object
     */
    fun onDeleteSuccess(response: Response<ResponseBody>)

    /**
     * Executed when a timeline post deletion attempt fails on the server
     *
     * @param t Error object
     */
    fun onDeleteFailure(t: Throwable)
}
