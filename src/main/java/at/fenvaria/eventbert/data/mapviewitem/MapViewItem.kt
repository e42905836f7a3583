/*
 * Pairs a map item header with its content objects; the content list may be null.
 */
package at.fenvaria.eventbert.data.mapviewitem

import at.fenvaria.eventbert.data.ContentObject

data class MapViewItem(
        var mapViewItemHeader: MapViewItemHeader,
        var content: List<ContentObject>?

        ) {
}
