/*
 * Processes the result of a menu item fetch. On a 2xx reply it stamps the menu sync time, clears
 * the MENU_ITEMS should-sync flag and saves the returned items. It then queues follow-up syncs
 * derived from the menu, starts them through executeMenuItemSubSyncs, and reports to full sync or
 * to the menu callbacks. On a failed request the in-memory menu is reloaded from the database and
 * sorted by seqnbr. HTTP errors are logged, including the count of Set-Cookie headers, and
 * reported with the status code as the message. Every path sets the shared waitOn flag last.
 */
package at.fenvaria.eventbert.apiclient

import android.content.Context
import android.util.Log

import at.fenvaria.eventbert.apiclient.SyncManager.SyncTypes
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.data.menuitem.MenuItemDto
import at.fenvaria.eventbert.database.DatabaseHandler

import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * doIncremental is used only to be passed on to executeMenuItemSubSyncs. waitOn is shared with the
 * caller and only ever set to true.
 */
class MenuFetchCallback(
        private val context: Context,
        val reportAsFullSync: kotlin.Boolean,
        private val waitOn: AtomicBoolean,
        private val doIncremental: kotlin.Boolean
) : Callback<List<MenuItemDto>> {

    override fun onFailure(call: Call<List<MenuItemDto>>, t: Throwable) {

        Log.d(SyncManager.TAG, "menu sync on failure: " + t.message)
        SyncManager.menuList = DatabaseHandler.getCompleteMenuItems(context)
        // The list is ordered by each header's seqnbr: items with seqnbr 3, 1, 2 come out as 1, 2,
        // 3. A null list from the database stays null through the safe call.
        SyncManager.menuList = SyncManager.menuList?.sortedBy { it.menuItemHeader.seqnbr }
        // special handling for full sync
        if (reportAsFullSync) {
            SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.MENU_ITEMS), t, context)
        } else { // normal process - notify everyone who wants to know
            for (callback in SyncManager.menuCallbacks) {
                callback.onMenuSyncFailure(call, t)
            }
        }
        waitOn.set(true)     //stop waiting
    }

    override fun onResponse(callMenuItem: Call<List<MenuItemDto>>, response: Response<List<MenuItemDto>>) {
        // The body is cast to a nullable list only for logging, so on an error reply the size is
        // logged as null.
        Log.d(SyncManager.TAG, "menuSync successful - elements:" +
                (response.body() as List<*>?)?.size + " / " + (response.body() as List<*>?)?.toString())

        Log.d(SyncManager.TAG, "code: " + response.code())
        if (response.isSuccessful) {
            SyncFlagManager.setMenuItemSyncTimestamp(Calendar.getInstance(), context)
            SyncFlagManager.clearShouldDoSyncFlag(SyncTypes.MENU_ITEMS, context)

            val menuItemDtoList = response.body()!! as List<MenuItemDto>
            SyncManager.saveMenuItems(menuItemDtoList, context)

            val menuItems = ArrayList<MenuItem>()
            for (menuItemDto in menuItemDtoList){
                menuItems.add(menuItemDto.toMenuItem())
            }
            // create list with sync requests based on the menu list
            // and execute these syncs ...
            val syncList = SyncManager.createSyncListBasedOnMenuItems(SyncManager.menuList!!, context)
            // When syncsToBeExecutedInFullSync is null, the safe call drops the derived syncs, but
            // executeMenuItemSubSyncs still runs.
            SyncManager.syncsToBeExecutedInFullSync?.addAll(syncList)

            // Sub-syncs are started before the menu result is reported to full sync or to the
            // listeners.
            SyncManager.executeMenuItemSubSyncs(context, doIncremental)

            // special handling for full sync
            if (reportAsFullSync) {
                SyncManager.fullSyncCallBackSuccess(SyncTypeObject(SyncTypes.MENU_ITEMS), response, context)
            } else { // normal process - notify everyone who wants to know
                for (callback in SyncManager.menuCallbacks) {
                    callback.onMenuSyncSucess(callMenuItem, response)
                }
            }
        } else {
            Log.d(SyncManager.TAG, "response code: " + response.message())
            // Only the number of Set-Cookie headers is logged, not their values.
            val cookieList = response.headers().values("Set-Cookie")
            Log.d(SyncManager.TAG, "cookies: ${cookieList.size}")
            Log.d(SyncManager.TAG, "sync menu errorCode: " + response.code())
            Log.d(SyncManager.TAG, "sync menu error msg: " + response.message())

            if (reportAsFullSync) {
                SyncManager.fullSyncCallBackFailure(SyncTypeObject(SyncTypes.MENU_ITEMS),
                        Throwable(response.code().toString()), context)
            } else { // normal process - notify everyone who wants to know
                for (callback in SyncManager.menuCallbacks) {
                    callback.onMenuSyncFailure(callMenuItem, Throwable(response.code().toString()))
                }
            }
        }
        waitOn.set(true)     //stop waiting
    }
}
