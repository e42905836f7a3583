/*
 * Handles the response to fetching a single blog item by its id, with recovery from auth errors. A
 * 2xx reply records a sync timestamp and clears the BLOG_ITEM flag for this id, saves the item and
 * notifies blogCallbacks. A 401 on a first attempt hands off to a token refresh through
 * SyncBlogByIdAccessTokenCallback. A 403 on a first attempt with the main activity in the
 * foreground opens the login screen. Every other outcome reaches blogCallbacks as a failure.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.blogCallbacks
import at.fenvaria.eventbert.apiclient.SyncManager.getToken
import at.fenvaria.eventbert.apiclient.SyncManager.launchLoginActivity
import at.fenvaria.eventbert.apiclient.SyncManager.loginResultInSingleSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager.saveBlogItem
import at.fenvaria.eventbert.apiclient.SyncManager.styling
import at.fenvaria.eventbert.data.blog.BlogDto
import at.fenvaria.eventbert.login.LoginActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar

/**
 * Callback for syncing a single blog item by id. Handles successful and failed sync responses.
 */
class SyncBlogByIdWithTokenCheckCallback(private val id: Long, private val context: Context, private val isRetry: Boolean, private val doIncremental: Boolean) : Callback<BlogDto> {
    override fun onResponse(call: Call<BlogDto>, response: Response<BlogDto>) {
        if (response.isSuccessful) {
            Log.d(TAG, "syncBlogWithTokenCheck response successful - blog:${(response.body() as BlogDto).title} / events:${response.body()?.content.toString()}")
            // Timestamp and should-do-sync flag are keyed by id, so only this blog item is marked
            // as synced.
            SyncFlagManager.setBlogSyncTimestamp(id, Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.BLOG_ITEM, context, id)
            response.body()?.let { saveBlogItem(it, context) }
            for (callback in blogCallbacks) {
                callback.onBlogSyncSuccess(call, response)
            }
        }else{
            Log.d(TAG, "syncBlogWithTokenCheck response not successful - blogId:${id} / code:${response.code()}")
            if (response.code() == 401) {
                Log.d(TAG, "blogSyncById: $id - isRetry: $isRetry")
                Log.d(TAG, "token invalid: ${response.code()}")
                // Passing id to the token callback makes the refresh repeat the sync for the same
                // item. Once isRetry is set, another 401 ends with "BlogSync failed after retry".
                if(!isRetry) {
                    getToken(SyncBlogByIdAccessTokenCallback(id), context)
                }else {
                    for (callback in blogCallbacks) {
                        callback.onBlogSyncFailure(call, Throwable("BlogSync failed after retry" ))
                    }
                }
            } else if((response.code() == 403) && (!isRetry) && MyApplication.isMainActivityInForeground) {
                // The item id is stored along with the sync type and doIncremental before the
                // login screen opens. No blog listener is notified on this path.
                loginResultInSingleSyncCallback.syncType = LoginCallbackSyncType.BLOG
                loginResultInSingleSyncCallback.doIncremental = doIncremental
                loginResultInSingleSyncCallback.id = id
                launchLoginActivity(styling?.eventApp?.login_url, LoginActivity.REPORT_IN_SINGLE_SYNC )
            } else {
                for (callback in blogCallbacks) {
                    callback.onBlogSyncFailure(call, Throwable("BlogSync failed with code ${response.code()}"))
                }
            }
        }
    }

    override fun onFailure(call: Call<BlogDto>, t: Throwable) {
        Log.d(TAG, "blog by id sync on Failure")
        for (callback in blogCallbacks) {
            callback.onBlogSyncFailure(call, t )
        }
    }
}
