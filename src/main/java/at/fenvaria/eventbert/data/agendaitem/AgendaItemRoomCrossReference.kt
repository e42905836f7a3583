/*
 * Links one agenda item id to one room id.
 */
package at.fenvaria.eventbert.data.agendaitem

data class AgendaItemRoomCrossReference (
    val agendaItemId : Long,
    val roomId: Long,
)
