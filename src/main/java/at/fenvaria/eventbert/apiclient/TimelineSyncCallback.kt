package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.timeline.TimelineDto
import retrofit2.Call
import retrofit2.Response

/**
 * Timeline sync callback
 *
 * Handles the result of a timeline sync.
 */
interface TimelineSyncCallback {
    /**
     * Executed when the timeline is successfully synchronized with the server
     *
     * @param response Timeline data returned by the server
     */
    fun onTimelineSyncSuccess(call: Call<TimelineDto>, response: Response<TimelineDto>)

    /**
     * This receives only the timeline id, with no call or response, unlike onTimelineSyncSuccess.
     */
    fun onTimelineUpdate(updateTimelineId: Long)

    /**
     * Executed when the timeline sync fails
     *
     * @param t Error object
     */
    fun onTimelineSyncFailure(call: Call<TimelineDto>?, t: Throwable)
}
