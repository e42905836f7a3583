/*
 * Header row holding a title, an optional header image and an optional icon, typed by HEADER's
 * ordinal.
 */
package at.fenvaria.eventbert.util.calendar

class CalendarHeaderItem(
    var title: String,
    var headerImg: String?,
    var icon: String?
) : BaseCalendarItem() {
    override fun getViewType(): Int {
        return CalendarRowType.HEADER.ordinal
    }
}
