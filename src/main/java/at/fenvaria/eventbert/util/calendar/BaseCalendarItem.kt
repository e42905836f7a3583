/*
 * Base for calendar rows, which report the ordinal of HEADER or EVENT as their view type.
 */
package at.fenvaria.eventbert.util.calendar

abstract class BaseCalendarItem {
    enum class CalendarRowType {
        HEADER, EVENT
    }

    abstract fun getViewType(): Int
}
