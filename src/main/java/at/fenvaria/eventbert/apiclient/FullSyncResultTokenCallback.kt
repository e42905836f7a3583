/*
 * Completes the token refresh requested when a full sync needs a retry. A successful response
 * builds an AccessToken and restarts the full sync with isRetry = true, without storing the token
 * here. Any other outcome ends the full sync: every temporary full-sync listener gets the planned
 * syncs and the responses collected so far, lastFullSyncSuccess becomes false, and the status is
 * cleared. Listeners are notified before clearFullSyncStatus runs, while their arguments are still
 * read from the current state, which the !! unwraps require to be non-null.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.clearFullSyncStatus
import at.fenvaria.eventbert.apiclient.SyncManager.fullSyncInProgress
import at.fenvaria.eventbert.apiclient.SyncManager.fullSyncResponses
import at.fenvaria.eventbert.apiclient.SyncManager.lastFullSyncSuccess
import at.fenvaria.eventbert.apiclient.SyncManager.startFullSync
import at.fenvaria.eventbert.apiclient.SyncManager.syncsToBeExecutedInFullSync
import at.fenvaria.eventbert.apiclient.SyncManager.temporaryFullSyncCallbacks
import retrofit2.Call
import retrofit2.Response

internal class FullSyncResultTokenCallback : AccessTokenCallback {

    override fun onAccessTokenSuccess(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>,
        context: Context
    ) {

        if (response.isSuccessful) {
            Log.d(TAG, "onAccessTokenSuccess response is successful")

            val accessToken = AccessToken(
                response.body()?.tokenType!!,
                response.body()?.accessToken!!,
                response.body()?.expiresIn!!
            )
            // The token is passed straight into startFullSync, and isRetry = true marks this run
            // as one that already follows a token refresh.
            startFullSync(context, accessToken, isRetry = true)

        } else {
            Log.d(TAG, "onAccessTokenSuccess response is not successful")

            // create sync-result response
            for (callback in temporaryFullSyncCallbacks!!)
                callback.onFullSyncFailure(
                    syncsToBeExecutedInFullSync!!, fullSyncResponses!!
                )

            lastFullSyncSuccess = false
            clearFullSyncStatus()
            // fullSyncInProgress is reset last, after the failure has been reported and the status
            // cleared.
            fullSyncInProgress = false
        }
    }

    override fun onAccessTokenFailure(call: Call<AccessTokenResponse>, t: Throwable, context: Context) {
        Log.d(TAG, "onAccessTokenFailure: " + t.message)

        // create sync-result response
        for (callback in temporaryFullSyncCallbacks!!)
            callback.onFullSyncFailure(
                syncsToBeExecutedInFullSync!!,
                fullSyncResponses!!
            )

        lastFullSyncSuccess = false
        clearFullSyncStatus()
        fullSyncInProgress = false
    }
}
