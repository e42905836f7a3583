/*
 * Receives the token requested before a full sync can start. A successful response stores the
 * token and then runs executeFullSync with SyncManager's current doIncrementalSync, so the mode
 * chosen before the token request is kept. An unsuccessful response or a transport failure ends
 * the attempt: every temporary full-sync listener receives the planned syncs and the responses
 * gathered so far, the status is cleared, and fullSyncInProgress becomes false. Unlike
 * FullSyncResultTokenCallback, this class leaves lastFullSyncSuccess unchanged.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.clearFullSyncStatus
import at.fenvaria.eventbert.apiclient.SyncManager.doIncrementalSync
import at.fenvaria.eventbert.apiclient.SyncManager.executeFullSync
import at.fenvaria.eventbert.apiclient.SyncManager.fullSyncInProgress
import at.fenvaria.eventbert.apiclient.SyncManager.fullSyncResponses
import at.fenvaria.eventbert.apiclient.SyncManager.storeToken
import at.fenvaria.eventbert.apiclient.SyncManager.syncsToBeExecutedInFullSync
import at.fenvaria.eventbert.apiclient.SyncManager.temporaryFullSyncCallbacks
import retrofit2.Call
import retrofit2.Response

internal class StartFullSyncTokenCallback : AccessTokenCallback {

    override fun onAccessTokenSuccess(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>,
        context: Context
    ) {
        if (response.isSuccessful) {
            Log.d(TAG, "onAccessTokenSuccess")

            // The token is stored first and executeFullSync is not handed it, so the sync only
            // starts after storeToken has run.
            storeToken(
                context, AccessToken(
                    response.body()?.tokenType!!,
                    response.body()?.accessToken!!,
                    response.body()?.expiresIn!!
                )
            )

            // now sync again
            executeFullSync(context, doIncrementalSync)

        } else {
            // Like onAccessTokenFailure, this branch clears the sync status and
            // fullSyncInProgress after notifying the callbacks.
            Log.d(TAG, "onAccessTokenSuccess response not successful")

            // create sync-result response
            for (callback in temporaryFullSyncCallbacks!!)
                callback.onFullSyncFailure(
                    syncsToBeExecutedInFullSync!!,
                    fullSyncResponses!!
                )

            // clean up sync status
            clearFullSyncStatus()
            fullSyncInProgress = false
        }
    }

    override fun onAccessTokenFailure(
        call: Call<AccessTokenResponse>,
        t: Throwable,
        context: Context
    ) {
        Log.d(TAG, "onAccessTokenFailure")

        // create sync-result response and notify all callbacks about it

        for (callback in temporaryFullSyncCallbacks!!)
            callback.onFullSyncFailure(
                syncsToBeExecutedInFullSync!!,
                fullSyncResponses!!
            )

        // clean up sync status
        clearFullSyncStatus()
        fullSyncInProgress = false
    }
}
