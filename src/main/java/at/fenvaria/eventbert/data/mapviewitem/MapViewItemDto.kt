/*
 * Holds a map view item in flat form. toMapViewItem splits it into a MapViewItem by copying the
 * scalar fields into a new MapViewItemHeader and attaching the content list. A new header and item
 * are built on each call.
 */
package at.fenvaria.eventbert.data.mapviewitem

import at.fenvaria.eventbert.data.ContentObject

class MapViewItemDto(
    var id: Long,
    var title: String?,
    var address: String?,
    var latitude: Double,
    var longitude: Double,
    var range: Double,
    var content: ArrayList<ContentObject>,
    var onLeaveMessage: String?,
    var onEnterMessage: String?,
    var publishDate: String?,
    var unpublishDate: String?,
    var created_at: String?,
    var updated_at: String?,
    var deleted: Boolean,
    var map_view_pin_color: String?
) {
    /**
     * This is not passed to the header, so the built header's markerId stays null whatever this
     * holds.
     */
    var markerId: String? = null
    fun toMapViewItem(): MapViewItem {
        val mapViewItemHeader = MapViewItemHeader(
            id,
            title,
            address,
            latitude,
            longitude,
            range,
            onLeaveMessage,
            onEnterMessage,
            publishDate,
            unpublishDate,
            created_at,
            updated_at,
            deleted,
            map_view_pin_color
        )

        // The same content list instance is passed on, so later changes to it show in the returned
        // item.
        val mapViewItem = MapViewItem(mapViewItemHeader, content)
        return mapViewItem
    }
}
