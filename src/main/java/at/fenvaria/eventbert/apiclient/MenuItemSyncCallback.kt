/*
 * Receives the menu request's outcome: the call with its MenuItemDto list response, or the
 * Throwable, where the call may be null.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.menuitem.MenuItemDto
import retrofit2.Call
import retrofit2.Response

interface MenuItemSyncCallback {
    fun onMenuSyncSucess(call: Call<List<MenuItemDto>>, response: Response<List<MenuItemDto>>)
    fun onMenuSyncFailure(call: Call<List<MenuItemDto>>?, t: Throwable)
}
