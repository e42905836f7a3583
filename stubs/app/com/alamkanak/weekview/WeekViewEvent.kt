// Stand-in for the com.alamkanak.weekview fork's WeekViewEvent: one block in the WeekView stand-in.
package com.alamkanak.weekview

import android.graphics.Color
import java.util.Calendar

open class WeekViewEvent(
    val id: Long,
    val name: String,
    val location: String,
    val startTime: Calendar,
    val endTime: Calendar,
    var isAllDay: Boolean = false
) {
    var color: Int = 0
    var textColor: Int = Color.BLACK
}
