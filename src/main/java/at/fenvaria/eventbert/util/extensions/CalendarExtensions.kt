package at.fenvaria.eventbert.util.extensions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

val Calendar.convertToLocalTime: Calendar
    get() {
        // takes the wall-clock time in Vienna and reads it as device-local time
        // for the default format we use: 2021-06-25 15:00:00
        val viennaTimeZone = TimeZone.getTimeZone("Europe/Vienna")
        val deviceTimeZone = TimeZone.getDefault()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = viennaTimeZone
        // The format, parse and format round trip gives Vienna wall-clock text to whole seconds.
        // Milliseconds are dropped.
        val viennaDateText = sdf.format(sdf.parse(sdf.format(this.time)))
        sdf.timeZone = deviceTimeZone
        val finalCal = Calendar.getInstance()
        // The same digits are read in the device zone. In UTC, 15:00 Vienna summer time (13:00
        // UTC) becomes 15:00 UTC.
        val date = sdf.parse(viennaDateText)
        finalCal.time = date!!
        return finalCal
    }
