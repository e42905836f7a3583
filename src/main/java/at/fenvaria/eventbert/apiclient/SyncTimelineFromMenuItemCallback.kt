/*
 * Handles a timeline fetch that runs as part of a full sync and reports only to the full sync
 * aggregate, tagged TIME_LINE with the timeline id. On success it stamps and clears the flag for
 * that id, then saves a non-null body. Any non-success status or transport failure is reported as
 * a failure, with no token retry or login step.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context

import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes
import at.fenvaria.eventbert.data.timeline.TimelineDto

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SyncTimelineFromMenuItemCallback(private val id: Long, private val context: Context) : Callback<TimelineDto> {

    override fun onResponse(call: Call<TimelineDto>, response: Response<TimelineDto>) {
        if (response.isSuccessful) {
            SyncFlagManager.setTimelineSyncTimestamp(id, Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.TIME_LINE, context, id)
            val timelineDto: TimelineDto? = response.body()
            if (timelineDto != null){
                SyncManager.saveTimelineItem(timelineDto, context)
            }
            // Success is reported even when the body was null and nothing was saved.
            SyncManager.fullSyncCallBackSuccess(SyncTypeObject(SyncTypes.TIME_LINE, id), response, context)
        } else {
            // The status code becomes the Throwable message, for example "404".
            SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.TIME_LINE, id), Throwable(response.code().toString()), context)
        }
    }

    override fun onFailure(call: Call<TimelineDto>, t: Throwable) {
        SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.TIME_LINE, id), t, context)
    }
}
