/*
 * Marker row with no data that reports EMPTY_STATE's ordinal as its view type.
 */
package at.fenvaria.eventbert.util.calendar

class CalendarEmptyStateCell: BaseCalendarListItem() {
    override fun getViewType(): Int {
        return CalendarListRowType.EMPTY_STATE.ordinal
    }
}
