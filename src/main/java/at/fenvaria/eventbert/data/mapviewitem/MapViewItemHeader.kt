/*
 * Holds a map view item's location, range, enter and leave messages, publish dates and pin colour,
 * without its content; deleted defaults to false.
 */
package at.fenvaria.eventbert.data.mapviewitem

import androidx.room.Ignore

data class MapViewItemHeader(
    var id: Long,
    var title: String?,
    var address: String?,
    var latitude: Double,
    var longitude: Double,
    var range : Double,
    var onLeaveMessage: String?,
    var onEnterMessage: String?,
    var publishDate: String?,
    var unpublishDate: String?,
    var created_at: String?,
    var updated_at: String?,
    var deleted: Boolean = false,
    var map_view_pin_color: String?,
){
    @Ignore var markerId: String? = null
}
