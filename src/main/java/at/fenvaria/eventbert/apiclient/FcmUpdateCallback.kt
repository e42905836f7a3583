/*
 * Signals only success or failure of an update; neither method carries data.
 */
package at.fenvaria.eventbert.apiclient

interface FcmUpdateCallback {
    fun onFcmUpdated()
    fun onFcmUpdateFailed()
}
