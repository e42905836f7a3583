/*
 * Open base record holding a beacon region's uuid, major, minor, distance and timestamps.
 */
package at.fenvaria.eventbert.data.agendaitem

open class BeaconRegion(var id: Long, var uuid: String, var major: Int, var minor: Int, var distance: String, var created_at: String, var updated_at: String, var deleted: Boolean){
}
