/*
 * Links one room id to one beacon region id.
 */
package at.fenvaria.eventbert.data.agendaitem

data class AgendaItemRoomBeaconRegionCrossReference (
    var roomId: Long,
    var beaconRegionId: Long
)
