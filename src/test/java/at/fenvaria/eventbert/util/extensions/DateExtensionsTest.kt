/*
 * Checks the convertToLocalTime Date extension while the JVM default zone is forced to UTC;
 * restoreZone puts back the zone captured when the test instance was created.
 */
package at.fenvaria.eventbert.util.extensions

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class DateExtensionsTest {
    private val defaultZone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(defaultZone)

    @Test
    fun viennaWallClockIsReadAsDeviceLocalTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // The formatter's own UTC zone and Locale.US keep its output independent of the changed
        // default.
        val utc = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // 13:00 UTC is 15:00 in Vienna (summer time); the agenda shows 15:00 on a UTC device
        assertEquals("2021-06-25 15:00:00", utc.format(utc.parse("2021-06-25 13:00:00")!!.convertToLocalTime))
    }
}
