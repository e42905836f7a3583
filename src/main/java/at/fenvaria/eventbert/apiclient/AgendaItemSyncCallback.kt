/*
 * Reports an agenda sync: the Retrofit response listing agenda items, or the error, whose call may
 * be null.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.agendaitem.AgendaItemDto
import retrofit2.Call
import retrofit2.Response

interface AgendaItemSyncCallback {
    fun onAgendaSyncSuccess(call: Call<List<AgendaItemDto>>, response: Response<List<AgendaItemDto>>)
    fun onAgendaSyncFailure(call: Call<List<AgendaItemDto>>?, t: Throwable)
}
