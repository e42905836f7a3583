/*
 * Handles the token refresh started when syncing one blog item by id got a 401. The id given at
 * construction is kept, so after a successful refresh stores the new token,
 * syncBlogByIdWithTokenCheck runs again for that same item with true as its flag. A rejected
 * refresh or a transport failure goes to each listener in blogCallbacks with a null call, because
 * the failed call is the token request.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.blogCallbacks
import at.fenvaria.eventbert.apiclient.SyncManager.storeToken
import at.fenvaria.eventbert.apiclient.SyncManager.syncBlogByIdWithTokenCheck
import retrofit2.Call
import retrofit2.Response

/**
 * Callback for the token refresh while syncing a single blog item by id.
 * Retries the blog sync if the token was refreshed successfully.
 */
class SyncBlogByIdAccessTokenCallback(private val id: Long) :
    AccessTokenCallback {
    override fun onAccessTokenSuccess(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>,
        context: Context
    ) {
        Log.d(TAG, "blogSyncById - Token refresh response: ${response.code()}")
        if(response.isSuccessful) {
            Log.d(TAG, "blogSyncById - Token refresh successful response")
            storeToken(
                context,
                AccessToken(
                    response.body()?.tokenType!!,
                    response.body()?.accessToken!!,
                    response.body()?.expiresIn!!
                )
            )
            syncBlogByIdWithTokenCheck(id, context, true)
        }else {
            Log.d(TAG, "blogSyncById - Token refresh response not successful")
            for (callback in blogCallbacks) {
                // The message is the refresh status code: a refresh rejected with 401 gives "401".
                callback.onBlogSyncFailure(null, Throwable(response.code().toString() ))
            }
        }
    }

    override fun onAccessTokenFailure(
        call: Call<AccessTokenResponse>,
        t: Throwable,
        context: Context
    ) {
        Log.d(TAG, "blogSyncById - Token refresh failed")
        for (callback in blogCallbacks) {
            callback.onBlogSyncFailure(null, t )
        }
    }
}
