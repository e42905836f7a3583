/*
 * Handles the reply to a POST that registers a device for push messages. A successful response
 * with a body saves the returned id under fcmDeviceIdKey, marks the device as updated in
 * PreferenceHelper, and notifies fcmUpdatedCallback. On a 401, a first attempt requests a new
 * token through fcmTokenCallback, while a retry reports onFcmUpdateFailed instead of asking again.
 * A transport failure also reports onFcmUpdateFailed.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.fcmTokenCallback
import at.fenvaria.eventbert.apiclient.SyncManager.fcmUpdatedCallback
import at.fenvaria.eventbert.apiclient.SyncManager.getToken
import at.fenvaria.eventbert.apiclient.SyncManager.printFCMDebugLog
import at.fenvaria.eventbert.data.FCMRegistration
import at.fenvaria.eventbert.util.PreferenceHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostFcmDeviceCallback(
    private val logOutputName: String,
    private val prefs: SharedPreferences,
    private val fcmDeviceIdKey: String,
    private val context: Context,
    private val isRetry: Boolean

) : Callback<FCMRegistration> {

    override fun onResponse(call: Call<FCMRegistration>, response: Response<FCMRegistration>) {
        Log.d(TAG, "postFCM Url: " + call.request().url)
        Log.d(TAG, "post fcm $logOutputName code: " + response.code())

        if (response.isSuccessful && response.body() != null) {
            // save fcm register/device id and continue work
            prefs.edit().putLong(fcmDeviceIdKey, response.body()?.id!!).apply()

            Log.d(TAG, "New $logOutputName Fcm device")
            printFCMDebugLog(call, response)

            PreferenceHelper.fcmDeviceUpdated(true, context)
            fcmUpdatedCallback?.onFcmUpdated()

        } else if (response.code() == 401) {
            // isRetry is fixed when the callback is created, so one instance either asks for a new
            // token or gives up, never both.
            if (!isRetry) {
                Log.d(TAG, "FCM update invalid token -> retry...")
                // update fcm with new token
                getToken(fcmTokenCallback, context)
            } else {
                Log.d(TAG, "FCM update invalid token -> no more retry")
                fcmUpdatedCallback?.onFcmUpdateFailed()
            }
        }
    }



    override fun onFailure(call: Call<FCMRegistration>, t: Throwable) {
        Log.d(TAG, "POST fcm device failed, url: " + call.request().url + " error: " + t.message)
        fcmUpdatedCallback?.onFcmUpdateFailed()
    }
}
