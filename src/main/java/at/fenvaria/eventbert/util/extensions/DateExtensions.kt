package at.fenvaria.eventbert.util.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

val Date.convertToLocalTime: Date
    @Throws(ParseException::class)
    get() {
        // takes the wall-clock time in Vienna and reads it as device-local time
        // for the default format we use: 2021-06-25 15:00:00
        val viennaTimeZone = TimeZone.getTimeZone("Europe/Vienna")
        val deviceTimeZone = TimeZone.getDefault()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        sdf.timeZone = viennaTimeZone
        // The round trip yields Vienna wall-clock text to whole seconds, with milliseconds
        // dropped.
        val viennaDate = sdf.parse(sdf.format(this))!!
        val viennaDateText = sdf.format(viennaDate)
        sdf.timeZone = deviceTimeZone
        // The digits are read in the device zone. In UTC, 15:00 Vienna summer time (13:00 UTC)
        // becomes 15:00 UTC.
        val finalDate = sdf.parse(viennaDateText)!!
        return finalDate
    }
