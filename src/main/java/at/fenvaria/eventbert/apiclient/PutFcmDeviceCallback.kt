/*
 * Handles the reply to a PUT that updates a device already registered for push messages. A success
 * marks the device as updated in PreferenceHelper and notifies fcmUpdatedCallback, and unlike the
 * POST path it stores no device id. On a 401, a first attempt requests a new token through
 * fcmTokenCallback and a retry reports failure. On a 404, the device can instead be registered
 * again with postFCMDevice. Transport failures report onFcmUpdateFailed.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.apiclient.SyncManager.TAG
import at.fenvaria.eventbert.apiclient.SyncManager.fcmTokenCallback
import at.fenvaria.eventbert.apiclient.SyncManager.fcmUpdatedCallback
import at.fenvaria.eventbert.apiclient.SyncManager.getToken
import at.fenvaria.eventbert.apiclient.SyncManager.postFCMDevice
import at.fenvaria.eventbert.apiclient.SyncManager.printFCMDebugLog
import at.fenvaria.eventbert.data.FCMRegistration
import at.fenvaria.eventbert.util.PreferenceHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PutFcmDeviceCallback(
    private val logOutputName: String,
    private val context: Context,
    private val isRetry: Boolean,
    private val retryFailedPostWithPut: Boolean,
    private val eventbertAPI: MyJsonService,
    private val fcmDeviceIdKey: String

) : Callback<FCMRegistration> {

    override fun onResponse(call: Call<FCMRegistration>, response: Response<FCMRegistration>) {
        Log.d(TAG, "putFCM url: " + call.request().url)
        Log.d(TAG, "put fcm " + logOutputName + " code: " + response.code())

        if (response.isSuccessful && response.body() != null) {

            Log.d(TAG, "Update $logOutputName Fcm device")
            Log.d(TAG, "Code: " + response.code())
            printFCMDebugLog(call, response)

            PreferenceHelper.fcmDeviceUpdated(true, context)
            fcmUpdatedCallback?.onFcmUpdated()

        } else {
            when{
                response.code() == 401 -> {
                    // Only retry if retry active - otherwise nothing can be done
                    if (!isRetry) {
                        Log.d(TAG, "FCM update invalid token -> retry...")
                        // update fcm with new token
                        getToken(fcmTokenCallback, context)
                    } else {
                        Log.d(TAG, "FCM update invalid token -> no more retry")
                        // No more retry - PUT request to update isn't successful too!
                        fcmUpdatedCallback?.onFcmUpdateFailed()
                    }
                }

                response.code() == 404 -> {
                    if (retryFailedPostWithPut) {
                        // register the device anew with POST
                        Log.d(TAG, "retry failed PUT once with method POST")
                        // The current isRetry value is passed unchanged to postFCMDevice.
                        postFCMDevice(eventbertAPI, fcmDeviceIdKey, isRetry, context )
                    } else {
                        fcmUpdatedCallback?.onFcmUpdateFailed()
                    }
                }
            }

        }
    }

    override fun onFailure(call: Call<FCMRegistration>, t: Throwable) {
        Log.d(TAG, "Update fcm device failed, url: " + call.request().url + " error: " + t.message)
        fcmUpdatedCallback?.onFcmUpdateFailed()
    }
}
