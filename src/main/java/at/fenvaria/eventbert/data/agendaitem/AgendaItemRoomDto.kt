/*
 * Holds a room's fields and beacon regions in one flat mutable record for conversion.
 */
package at.fenvaria.eventbert.data.agendaitem

class AgendaItemRoomDto(
    var id: Long,
    var title: String ,
    var plan: String?,
    var description: String?,
    var onEnterMessage: String?,
    var onLeaveMessage: String?,
    var beacons: ArrayList<RoomBeaconRegion> ?,
    var deleted : Boolean
) {

    fun toAgendaItemRoom() : AgendaItemRoom {
        // Every scalar field, deleted included, goes into the header; the beacon list is passed
        // through as is, possibly null.
        val agendaItemRoomHeader = AgendaItemRoomHeader(this.id, this.title, this.plan, this.description, this.onEnterMessage, this.onLeaveMessage, this.deleted)
        return AgendaItemRoom(agendaItemRoomHeader, this.beacons)
    }

}
