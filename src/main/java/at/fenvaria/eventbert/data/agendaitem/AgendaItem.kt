/*
 * Holds one agenda entry: a week-view header, an optional content list and optional rooms, ordered
 * by the header's start time so sorted lists run chronologically. copy() rebuilds the header from
 * its fields and passes the new parts to AgendaItemHeaderCopyHolder.item.
 */
package at.fenvaria.eventbert.data.agendaitem

import at.fenvaria.eventbert.data.ContentObject

class AgendaItem(
        var agendaItemHeader: AgendaItemHeader,
        var content: List<ContentObject>?
): Comparable<AgendaItem> {
    constructor(agendaItemHeader: AgendaItemHeader, content: List<ContentObject>?, rooms: List<AgendaItemRoom>?): this(agendaItemHeader, content) {
        this.rooms = rooms
    }

    /**
     * The primary constructor leaves this null; the three-argument constructor assigns it after
     * this initializer has run, so that value is kept.
     */
    var rooms: List<AgendaItemRoom>? = null

    fun copy(): AgendaItem {
        // The new header's type is rebuilt from the old type's id, title and view type, but takes
        // the header's color rather than the type's own color.
        var itemHeader = AgendaItemHeader(
                agendaItemHeader.id,
                agendaItemHeader.name,
                agendaItemHeader.location,
                agendaItemHeader.startTime,
                agendaItemHeader.endTime,
                agendaItemHeader.type.typeId,
                agendaItemHeader.type.title,
                agendaItemHeader.color,
                agendaItemHeader.type.viewtype,
                agendaItemHeader.headerImg,
                agendaItemHeader.deleted
        )

        // A null content stays null. The copy gets its own list, but the ContentObject entries in
        // it are the same objects.
        var content = content?.toMutableList()

        return AgendaItemHeaderCopyHolder.item(itemHeader, content, rooms)
    }

    override fun compareTo(other: AgendaItem): Int {
        // Compares the Calendar start times, so items that start at the same instant compare as 0.
        return this.agendaItemHeader.startTime.compareTo(other.agendaItemHeader.startTime)
    }


}
