/*
 * Agenda item type record: id, title, Int color and an optional viewtype.
 */
package at.fenvaria.eventbert.data.agendaitem

class AgendaItemType(
    var typeId: Long,
    var title: String ,
    var color: Int,
    var viewtype: String?) {
}
