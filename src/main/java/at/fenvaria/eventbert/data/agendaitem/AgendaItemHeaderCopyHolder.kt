/*
 * Builds an AgendaItem from a header, its content list and its rooms, passing each on unchanged.
 */
package at.fenvaria.eventbert.data.agendaitem

import at.fenvaria.eventbert.data.ContentObject

object AgendaItemHeaderCopyHolder {
    fun item(header: AgendaItemHeader, content: MutableList<ContentObject>?, rooms: List<AgendaItemRoom>?): AgendaItem {
        return AgendaItem(header, content, rooms)
    }
}
