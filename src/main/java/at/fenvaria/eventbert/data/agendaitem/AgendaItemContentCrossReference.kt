/*
 * Links one agenda item id to one content id.
 */
package at.fenvaria.eventbert.data.agendaitem

data class AgendaItemContentCrossReference (
    var agendaItemId: Long,
    var contentId: Long
)
