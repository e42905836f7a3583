/*
 * Converts a calendar transfer object into an EventbertCalendar, moving its scalar fields into an
 * EventbertCalendarHeader and mapping each event DTO in order.
 */
package at.fenvaria.eventbert.data.calendar

import java.util.ArrayList

class EventbertCalendarDto (var id: Long,
                            var title: String,
                            var headerImg: String?,
                            var icon: String?,
                            segnbr: Int,
                            var deleted: Boolean,
                            calendarEvents: ArrayList<CalendarEventDto>) {

    var seqnbr: Int
    init {
        // Stores the segnbr argument as seqnbr for the header.
        this.seqnbr = segnbr
    }

    /**
     * Nullable and mutable, so it can be cleared after construction.
     */
    var calendarEvents: ArrayList<CalendarEventDto>? = calendarEvents


    fun toEventbertCalendar(): EventbertCalendar {
        val calendarHeader = EventbertCalendarHeader(id, title, headerImg, icon, seqnbr, deleted)

        var calendarEventList: ArrayList<CalendarEvent> = arrayListOf<CalendarEvent>()
        // A null list gives an empty event list.
        if (calendarEvents != null) {
            for (calEventDto in calendarEvents!!) {
                calendarEventList.add(calEventDto.toCalendarEvent())
            }
        }

        return EventbertCalendar(calendarHeader, calendarEventList)
    }


}
