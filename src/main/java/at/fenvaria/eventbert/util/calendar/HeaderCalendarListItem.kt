/*
 * Header entry of the calendar list, reporting the HEADER row type.
 */
package at.fenvaria.eventbert.util.calendar

class HeaderCalendarListItem(var title: String) : BaseCalendarListItem() {
    override fun getViewType(): Int {
        return CalendarListRowType.HEADER.ordinal
    }
}
