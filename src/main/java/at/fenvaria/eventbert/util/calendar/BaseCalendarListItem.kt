/*
 * Base for calendar-list rows, each reporting one of the five row kinds as an ordinal.
 */
package at.fenvaria.eventbert.util.calendar

abstract class BaseCalendarListItem {
    enum class CalendarListRowType {
        TITLE, HEADER, UPCOMING_EVENT, CALENDAR, EMPTY_STATE
    }
    abstract fun getViewType(): Int
}
