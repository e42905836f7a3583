/*
 * Continues FCM device registration after a token request: when the token reply is successful it
 * calls SyncManager.updateFCMDevice with true. Unsuccessful replies and token request failures are
 * only logged, so nothing retries and no listener is told.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import retrofit2.Call
import retrofit2.Response

class FcmTokenCallback : AccessTokenCallback {

    override fun onAccessTokenSuccess(
        call: Call<AccessTokenResponse>,
        response: Response<AccessTokenResponse>,
        context: Context
    ) {
        if(response.isSuccessful){
            Log.d(SyncManager.TAG, "fcmTokenCallback response is successful")
            SyncManager.updateFCMDevice(context, true)
        }else{
            Log.d(SyncManager.TAG, "fcmTokenCallback response is not successful: "+response.code())
        }

    }

    override fun onAccessTokenFailure(
        call: Call<AccessTokenResponse>,
        t: Throwable,
        context: Context
    ) {
        Log.d(SyncManager.TAG, "FCMcall - access token call failed: ${t.message}")
    }

}
