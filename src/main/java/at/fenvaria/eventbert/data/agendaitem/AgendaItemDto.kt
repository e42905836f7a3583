/*
 * Turns an agenda item read with string times and a color string into an AgendaItem for display.
 * toAgendaItem parses the ISO times, adds a missing '#' and parses the type color, fades it with
 * adjustAlpha for the header and type, and joins the room titles into a location string. It then
 * converts the rooms and sets the header's text color from a darkened copy of the unfaded color.
 */
package at.fenvaria.eventbert.data.agendaitem

import android.graphics.Color

import at.fenvaria.eventbert.data.ContentObject

import java.util.Calendar

import org.joda.time.format.ISODateTimeFormat

class AgendaItemDto {
    var id: Long = 0
    var title: String? = null
    var type: AgendaItemTypeDto? = null
    var startTime: String? = null
    var endTime: String? = null
    var content: ArrayList<ContentObject>? = null
    var rooms: ArrayList<AgendaItemRoomDto>? = null
    var deleted: Boolean = false
    var headerImg: String? = null

    companion object {
        /**
         * Multiplies the existing alpha: an opaque color (255) gets round(76.5) = 77.
         */
        const val alpha = 0.3f
        const val brightnessFactor = 0.3f

        private fun adjustAlpha(color: Int, factor: Float): Int {
            val alpha = Math.round(Color.alpha(color) * factor)
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            return Color.argb(alpha, red, green, blue)
        }

        private fun adjustBrightness(color: Int): Int {
            var red = Color.red(color)
            var green = Color.green(color)
            var blue = Color.blue(color)
            val override = 0.3f
            green += (green * override).toInt()
            blue += (blue*override).toInt()
            red += (red * override).toInt()

            if(red > 255) {
                red = 255
            }
            if(red < 0) {
                red = 0
            }

            if(green > 255) {
                green = 255
            }
            if(green < 0) {
                green = 0
            }

            if(blue > 255) {
                blue = 255
            }
            if(blue < 0) {
                blue = 0
            }

            return Color.rgb(red, green, blue)
        }
    }

    fun toAgendaItem(): AgendaItem {
        val formatter = ISODateTimeFormat.dateTimeNoMillis()
        var startDate = Calendar.getInstance()
        // Expects ISO text without milliseconds, such as a value with a zone offset; text with
        // fractional seconds fails to parse, and the exception reaches the caller.
        startDate.time = formatter.parseDateTime(startTime).toDate()
        var endDate = Calendar.getInstance()
        endDate.time = formatter.parseDateTime(endTime).toDate()
        // type and its color must be set, or the !! throws. A value of "1178f2" becomes "#1178f2"
        // before parsing.
        if(!type?.color!!.startsWith("#")) {
            type?.color = "#" + type?.color
        }
        // Any color that Color.parseColor rejects falls back to one fixed color, so a bad value
        // never stops the conversion.
        var typeColor = try {
            Color.parseColor(type?.color)
        } catch (ex: Exception) {
            Color.parseColor("#1178f2")
        }
        var color = adjustAlpha(typeColor, alpha)
        // Runs on the raw room list, before the rooms are converted below.
        var locationString = getLocationStringFromRoomList()

        var itemType = AgendaItemType(type?.typeId!!, type?.title!!, color, type?.viewType)
        // When rooms is null or empty, the item gets an empty list rather than null.
        var roomList = ArrayList<AgendaItemRoom>()
        if(!rooms.isNullOrEmpty()) {
            rooms!!.forEach {
                roomList.add(it.toAgendaItemRoom())
            }
        }
        var agendaItem = AgendaItem(AgendaItemHeader(id, title!!, locationString, startDate, endDate, color, itemType, headerImg, deleted), content, roomList)

        // Convert the RGB color to HSV
        val hsv = FloatArray(3)
        Color.RGBToHSV(Color.red(typeColor), Color.green(typeColor), Color.blue(typeColor), hsv)

        // Darken the color by reducing its value
        hsv[2] *= 0.4f

        // Convert the HSV color back to an RGB color
        val darkerColor = Color.HSVToColor(hsv)
        // Uses the unfaded type color, so only the HSV value is scaled (1.0 becomes 0.4), and
        // HSVToColor returns a fully opaque color.
        agendaItem.agendaItemHeader.textColor = darkerColor
        return agendaItem
    }

    /**
     * Joins titles with " / ", so rooms A, B and C give "A / B / C"; no rooms give an empty
     * string.
     */
    private fun getLocationStringFromRoomList(): String {
        var locationString = ""
        this.rooms?.forEach {
            if(it == this.rooms!!.first()) {
                locationString += it.title
            } else {
                locationString += " / ${it.title}"
            }
        }
        return locationString
    }
}
