/*
 * Handles a map view item fetch that can recover from authorization errors. A 2xx reply stamps the
 * map sync time, clears the MAP_VIEW_ITEMS should-sync flag and saves the list. It then reports to
 * full sync or to the map view item callbacks. A 401 on the first attempt fetches a new token,
 * stores it and calls syncMapViewItemsWithTokenCheck again with isRetry true. A 401 on that retry
 * is reported as a failure. A 403 on the first attempt, while the main activity is in the
 * foreground, records MAP on the shared login-result callback and opens the login screen.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import at.fenvaria.eventbert.MyApplication
import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes
import at.fenvaria.eventbert.login.LoginActivity

import java.util.Calendar

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * isRetry limits token refresh to one round. The repeated request is made with true, so a second
 * 401 ends in a failure report rather than another refresh.
 */
class MapViewItemsWithTokenCheckCallback(
        private val context: Context,
        val reportAsFullSync: kotlin.Boolean,
        private val isRetry: Boolean
) : Callback<Any> {

    override fun onResponse(call: Call<Any>, response: Response<Any>) {

        Log.d(SyncManager.TAG, "map items sync onSuccess")
        if (response.isSuccessful) {
            SyncFlagManager.setMapSyncTimestamp(Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.MAP_VIEW_ITEMS, context)
            val list = response.body()!! as List<*>

            SyncManager.saveMapViewItems(list, context)
            if (reportAsFullSync) {
                SyncManager.fullSyncCallBackSuccess(SyncTypeObject(SyncTypes.MAP_VIEW_ITEMS), response, context)
            } else {
                for (callback in SyncManager.mapViewItemCallbacks) {
                    callback.onMapViewItemSyncSuccess(call, response)
                }
            }

        } else if (response.code() == 401) {
            if (!isRetry) {
                Log.d(SyncManager.TAG, "retry MapViewItem sync...")
                // The anonymous callback's parameters shadow the outer call, response and context.
                // Inside it, response means the token reply, not the map reply.
                SyncManager.getToken(object : AccessTokenCallback {
                    override fun onAccessTokenSuccess(call: Call<AccessTokenResponse>,
                                                      response: Response<AccessTokenResponse>,
                                                      context: Context) {
                        Log.d(SyncManager.TAG, "onAccessTokenSuccess token received: " + (response.body()?.accessToken != null))
                        if (response.isSuccessful) {
                            // store the new token and retry the original request
                            SyncManager.storeToken(context,
                                    AccessToken(tokenType = response.body()?.tokenType!!,
                                            token = response.body()?.accessToken!!,
                                            expiresIn = response.body()?.expiresIn!!))
                            // Passing true marks the repeated request as the retry, which stops a
                            // chain of token refreshes.
                            SyncManager.syncMapViewItemsWithTokenCheck(context, true)
                        } else { // in case of access token request we have only report for normal notifications ...
                            // Token errors reach only the map view item callbacks, even when
                            // reportAsFullSync is set. The call is null because no map request
                            // belongs to them.
                            for (callback in SyncManager.mapViewItemCallbacks) {
                                callback.onMapViewItemSyncFailure(null, Throwable(response.code().toString()))
                            }
                        }
                    }

                    override fun onAccessTokenFailure(call: Call<AccessTokenResponse>, t: Throwable, context: Context) {
                        // in case of access token request we have only report for normal notifications ...
                        for (callback in SyncManager.mapViewItemCallbacks) {
                            callback.onMapViewItemSyncFailure(null, t)
                        }
                    }
                }, context)
            } else {
                for (callback in SyncManager.mapViewItemCallbacks) {
                    callback.onMapViewItemSyncFailure(call, Throwable("MapSync failed after retry"))
                }
            }

        } else if (response.code() == 403) {
            // If this is a retry or the main activity is not in the foreground, a 403 produces no
            // notification. Error codes other than 401 and 403 also reach no branch.
            if (!isRetry && MyApplication.isMainActivityInForeground) {
                // set sync type to retry Map syn after Login
                SyncManager.loginResultInSingleSyncCallback.syncType = LoginCallbackSyncType.MAP
                SyncManager.loginResultInSingleSyncCallback.context = context
                SyncManager.launchLoginActivity(SyncManager.styling?.eventApp?.login_url, LoginActivity.REPORT_IN_SINGLE_SYNC)
            }
        }
    }

    /**
     * Transport failures go straight to the map view item callbacks. There is no retry, no
     * full-sync report and no reload of the stored list.
     */
    override fun onFailure(call: Call<Any>, t: Throwable) {

        Log.d(SyncManager.TAG, "map items sync onFailure")
        for (callback in SyncManager.mapViewItemCallbacks) {
            callback.onMapViewItemSyncFailure(call, t)
        }
    }

}
