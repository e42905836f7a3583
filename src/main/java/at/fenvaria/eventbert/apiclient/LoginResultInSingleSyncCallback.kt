/*
 * Dispatches a stored action to the matching SyncManager call once the web login succeeds. It
 * reads fields set on the instance beforehand: syncType picks the call, id goes to the blog,
 * calendar, timeline and reaction calls, and doIncremental goes to the calls that take it.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log
import at.fenvaria.eventbert.MyApplication

/**
 * Holds the single sync or timeline action a 403 interrupted and runs it again after the web
 * login. The request is repeated as a retry, so a second 403 does not open the login again.
 */
class LoginResultInSingleSyncCallback : LoginCallback {
    override var id: Long = -1
    override var context: Context? = null
    override var doIncremental: Boolean = false
    override var syncType: LoginCallbackSyncType = LoginCallbackSyncType.AGENDA

    override fun onLoginSucess() {
        // Falls back to the application context when no context was stored.
        val ctx = context ?: MyApplication.applicationContext
        when (syncType) {
            LoginCallbackSyncType.AGENDA -> SyncManager.syncAgendaWithTokenCheck(ctx, true, doIncremental)
            LoginCallbackSyncType.MAP -> SyncManager.syncMapViewItemsWithTokenCheck(ctx, true)
            LoginCallbackSyncType.BLOG -> SyncManager.syncBlogByIdWithTokenCheck(id, ctx, true, doIncremental)
            LoginCallbackSyncType.CALENDAR -> SyncManager.syncCalendarByIdWithTokenCheck(id, ctx, true, doIncremental)
            // Resyncs the ids of the last calendar-list run; nothing is started while that list is
            // null.
            LoginCallbackSyncType.CALENDAR_LIST -> SyncManager.calendarIdListToBeSynced?.let { SyncManager.syncListOfCalendarItems(it, ctx) }
            // This call takes doIncremental before isRetry, so its argument order differs from the
            // blog and calendar lines above.
            LoginCallbackSyncType.TIME_LINE -> SyncManager.syncTimelineByIdWidthTokenCheck(id, ctx, doIncremental, true)
            LoginCallbackSyncType.TIMELINE_DELETE_POSTING -> SyncManager.deleteTimelinePosting(id, ctx)
            LoginCallbackSyncType.TIMELINE_POST_REACTION -> SyncManager.postTimelineReaction(id, ctx, true)
            LoginCallbackSyncType.TIMELINE_DELETE_REACTION -> SyncManager.deleteTimelineReaction(id, ctx)
        }
    }

    /**
     * Only logs; the interrupted action is not run and no listener is told.
     */
    override fun onLoginFailed() {
        Log.d(SyncManager.TAG, "login for $syncType failed")
    }
}
