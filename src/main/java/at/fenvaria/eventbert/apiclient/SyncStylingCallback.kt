/*
 * Handles the result of a styling request and can chain a menu sync after it. On success it
 * records the sync time, clears the styling flag, saves the styling, reports success and then, if
 * followUpMenuSync is set, calls SyncManager.syncMenu with the same reportAsFullSync and
 * doIncremental values. A transport failure reloads the stored styling, reports the failure and
 * still starts the menu sync. reportAsFullSync chooses between the full sync aggregate and the
 * listeners in SyncManager.stylingCallbacks. waitOn is set to true last on every path.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes
import at.fenvaria.eventbert.data.Styling

import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * followUpMenuSync and doIncremental do not affect this request; they are only passed on to
 * syncMenu.
 */
class SyncStylingCallback(private val context: Context,
                          private val reportAsFullSync: Boolean,
                          private val followUpMenuSync: Boolean,
                          private val doIncremental: Boolean,
                          private val waitOn: AtomicBoolean) : Callback<List<Styling>> {

    override fun onFailure(call: Call<List<Styling>>, t: Throwable) {
        Log.d(SyncManager.TAG, "onStylingSyncFailure: "+t.message)
        //if sync fails read previously stored data
        SyncManager.styling = SyncManager.readStyling(context)
        if (reportAsFullSync) {
            SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.STYLING_ITEM), t, context)
        } else {
            for (callback in SyncManager.stylingCallbacks) {
                callback.onStylingSyncFailure(call, t)
            }
        }
        // On a transport failure the chain still goes on, so a full sync reaches the menu step
        // even when styling could not be fetched.
        if (followUpMenuSync) {
            SyncManager.syncMenu(context, reportAsFullSync, doIncremental)
        }
        waitOn.set(true)
    }

    override fun onResponse(callStylingItem: Call<List<Styling>>, response: Response<List<Styling>>) {
        Log.d(SyncManager.TAG, "onStylingSync response: "+response.code())
        if (response.isSuccessful) {
            Log.d(SyncManager.TAG, "onStylingSync successful response")
            SyncFlagManager.setStylingSyncTimestamp(Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.STYLING_ITEM, context)
            val stylingList: List<Styling> = response.body() as List<Styling>;
            SyncManager.saveStyling(stylingList,  context)
            // This reads the shared SyncManager.styling, not stylingList, so it logs whatever
            // saveStyling left there.
            Log.d(SyncManager.TAG, "login_required=="+SyncManager.styling?.eventApp?.login_required)
            if (reportAsFullSync){
                SyncManager.fullSyncCallBackSuccess(SyncTypeObject(SyncTypes.STYLING_ITEM),response,context)
            } else {
                for (callback in SyncManager.stylingCallbacks) {
                    callback.onStylingSyncSucess(callStylingItem, response)
                }
            }
            // The menu sync starts only after the success report, so listeners see the new styling
            // before the menu request begins.
            if (followUpMenuSync) {
                SyncManager.syncMenu(context, reportAsFullSync, doIncremental)
            }
        } else {
            Log.d(SyncManager.TAG, "onStylingSync response failed: "+response.code())
            // A non-success status is reported like a failure, and no menu sync follows.
            if (reportAsFullSync) {
                SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.STYLING_ITEM), Throwable(response.code().toString()),context)
            } else {
                for (callback in SyncManager.stylingCallbacks) {
                    callback.onStylingSyncFailure(callStylingItem, Throwable(response.code().toString()))
                }
            }
        }
        // waitOn covers only the styling request. It is set after syncMenu has been called,
        // whether or not that menu work has finished.
        waitOn.set(true)
    }
}
