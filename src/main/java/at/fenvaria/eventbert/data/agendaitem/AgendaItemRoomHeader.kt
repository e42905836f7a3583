/*
 * Room's scalar fields; only id is read-only, and deleted defaults to false.
 */
package at.fenvaria.eventbert.data.agendaitem

data class AgendaItemRoomHeader(

    val id: Long,
    var title : String ,
    var plan : String?,
    var description : String?,
    var onEnterMessage: String?,
    var onLeaveMessage: String?,
    var deleted: Boolean = false)
