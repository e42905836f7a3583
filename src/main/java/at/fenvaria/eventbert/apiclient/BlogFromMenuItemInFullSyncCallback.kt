/*
 * Handles one blog item fetched during a full sync. On success it records the sync time, clears
 * the pending-sync flag, saves the blog and reports success for that item to the full sync. On any
 * error status or request failure it reports a failure for the same item, so each request gets one
 * answer in the full sync.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.data.blog.BlogDto
import java.util.Calendar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BlogFromMenuItemInFullSyncCallback(val id: Long, val context: Context) : Callback<BlogDto> {
    override fun onResponse(call: Call<BlogDto>, response: Response<BlogDto>) {
        if (response.isSuccessful) {
            Log.d(SyncManager.TAG, "blogFromMenuItemResponse: " + response.body()!!.title + "/ " + response.body()!!.content)

            // The timestamp is keyed by the requested id, but the flag below is cleared with the
            // id from the response body.
            SyncFlagManager.setBlogSyncTimestamp(id, Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncManager.SyncTypes.BLOG_ITEM, context, response.body()?.id!!)

            response.body()?.let { blog ->
                SyncManager.saveBlogItem(blog, context)
            }

            SyncManager.fullSyncCallBackSuccess(SyncTypeObject(SyncManager.SyncTypes.BLOG_ITEM, id), response, context)
        } else {
            // A 401 and every other error status take the same path: the status code becomes the
            // failure message, so a 500 gives Throwable("500").
            if (response.code() == 401) {
                Log.d(SyncManager.TAG, "blogFromMenuItemFailure: - blogId:" + id + " / responseCode: " + response.code())
                SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncManager.SyncTypes.BLOG_ITEM, id), Throwable(response.code().toString()), context)
            } else {
                Log.d(SyncManager.TAG, "blogFromMenuItemFailure: - blogId:" + id + " / responseCode: " + response.code())
                SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncManager.SyncTypes.BLOG_ITEM, id), Throwable(response.code().toString()), context)
            }
        }
    }

    override fun onFailure(call: Call<BlogDto>, t: Throwable) {
        Log.d(SyncManager.TAG, "syncBlogFromMenuItemInFullSync failure")
        SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncManager.SyncTypes.BLOG_ITEM, id), t, context)
    }
}
