/*
 * Event identity and timing; start and end are nullable strings, and deleted defaults to false.
 */
package at.fenvaria.eventbert.data.calendar

data class CalendarEventHeader(
    val id: Long,
    var title: String,
    var startDate: String?,
    var endDate: String?,
    var allDay: Boolean,
    var deleted: Boolean = false
)
