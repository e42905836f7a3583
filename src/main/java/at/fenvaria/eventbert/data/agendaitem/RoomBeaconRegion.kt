/*
 * Adds an Int conference_room to BeaconRegion, forwarding every other constructor argument
 * unchanged to the base class.
 */
package at.fenvaria.eventbert.data.agendaitem

class RoomBeaconRegion(id: Long, uuid: String, major: Int, minor: Int, distance: String, created_at: String, updated_at: String, deleted: Boolean, var conference_room: Int)  : BeaconRegion(id, uuid, major, minor, distance, created_at, updated_at, deleted){
}
