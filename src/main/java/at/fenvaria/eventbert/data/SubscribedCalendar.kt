/*
 * Pairs a calendar id with the list of its calendar events.
 */
package at.fenvaria.eventbert.data

import at.fenvaria.eventbert.data.calendar.CalendarEvent

class SubscribedCalendar(var calendarId: Long, var calendarEvents: ArrayList<CalendarEvent>)
