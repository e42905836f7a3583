/*
 * Title entry of the calendar list, reporting the TITLE row type.
 */
package at.fenvaria.eventbert.util.calendar

class TitleCalendarListItem(var title: String) : BaseCalendarListItem() {
    override fun getViewType(): Int {
        return CalendarListRowType.TITLE.ordinal
    }
}
