// Stand-in for the com.alamkanak.weekview fork's MonthLoader: asks its listener for a month's events
// once and keeps them until the WeekView stand-in clears it.
package com.alamkanak.weekview

class MonthLoader(private val listener: MonthChangeListener) {

    private val months = HashMap<Int, List<WeekViewEvent>>()

    /** [month] is Calendar's 0-based month; the listener gets it 1-based. */
    fun events(year: Int, month: Int): List<WeekViewEvent> =
        months.getOrPut(year * 12 + month) { listener.onMonthChange(year, month + 1) }

    fun clear() = months.clear()

    interface MonthChangeListener {
        fun onMonthChange(newYear: Int, newMonth: Int): List<WeekViewEvent>
    }
}
