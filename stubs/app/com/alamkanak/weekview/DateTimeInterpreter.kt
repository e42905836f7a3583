// Stand-in for the com.alamkanak.weekview fork's DateTimeInterpreter: the texts of the WeekView
// stand-in's day headers and hour labels.
package com.alamkanak.weekview

import java.util.Calendar

interface DateTimeInterpreter {
    fun interpretDate(date: Calendar): String

    fun interpretTime(hour: Int): String
}
