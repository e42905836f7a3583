/*
 * Mutable holder for an agenda item type's id, title, color and view type.
 */
package at.fenvaria.eventbert.data.agendaitem

class AgendaItemTypeDto(
    var typeId: Long?,
    var title: String?,
    var color: String?,
    var viewType: String?
)
