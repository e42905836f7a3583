/*
 * Holds per-request state (id, context, incremental flag, sync type) next to login success and
 * failure hooks.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context

interface LoginCallback {
    var id : Long
    var context: Context?
    fun onLoginSucess()
    fun onLoginFailed()
    var doIncremental : Boolean
    var syncType : LoginCallbackSyncType
}
