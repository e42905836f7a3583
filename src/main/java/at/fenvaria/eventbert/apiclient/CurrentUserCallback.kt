/*
 * Handles the reply to the current-user request: on success it stores the returned author in
 * preferences and passes it to every listener in SyncManager.userCallback. A 401 on the first
 * attempt starts a token request through GetCurrentUserAccessTokenCallback, which stores the new
 * token and calls SyncManager.getCurrentUser again with isRetry set to true. A second 401, any
 * other error code, or a network failure is reported to the listeners as a failure.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context

import at.fenvaria.eventbert.data.timeline.Author
import at.fenvaria.eventbert.util.PreferenceHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CurrentUserCallback(val context: Context, val isRetry: Boolean) : Callback<Author> {

    override fun onResponse(call: Call<Author>, response: Response<Author>) {
        if (response.isSuccessful) {
            val author = response.body()
            PreferenceHelper.setCurrentUser(author, context)

            for (callback in SyncManager.userCallback) {
                callback.onGetUserSuccess(call, author)
            }
        } else {
            if (response.code() == 401) {
                // The isRetry flag allows only one token refresh per user request, so a server
                // that keeps answering 401 cannot cause an endless refresh loop.
                if (!isRetry) {
                    val getCurrentUserAccessTokenCallback = GetCurrentUserAccessTokenCallback()
                    SyncManager.getToken(getCurrentUserAccessTokenCallback, context)
                } else {
                    for (callback in SyncManager.userCallback) {
                        callback.onGetUserFailure(
                            call,
                            Throwable("User call failed after retry")
                        )
                    }
                }
            } else {
                for (callback in SyncManager.userCallback) {
                    callback.onGetUserFailure(call, Throwable("User call failed with code " + response.code()))
                }
            }
        }
    }

    override fun onFailure(call: Call<Author>, t: Throwable) {
        for (callback in SyncManager.userCallback) {
            callback.onGetUserFailure(call, t)
        }
    }

}
