package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.timeline.TimelineReaction
import retrofit2.Call
import retrofit2.Response

/**
 * On success both the Retrofit call and the response are passed, but on failure only the throwable
 * is passed.
 */
interface TimelineReactionSyncCallback {
    /**
     * Executed when timeline reactions are successfully loaded
     *
     * @param response Timeline reactions returned by the server
     */
    fun onSuccess(call: Call<List<TimelineReaction>>, response: Response<List<TimelineReaction>>)

    /**
     * Executed when timeline reactions fail to load
     */
    fun onFailure(t: Throwable)
}
