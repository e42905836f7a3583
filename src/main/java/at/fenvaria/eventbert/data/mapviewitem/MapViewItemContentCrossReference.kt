/*
 * Links one map view item id to one content id.
 */
package at.fenvaria.eventbert.data.mapviewitem

data class MapViewItemContentCrossReference(
    var mapViewItemId: Long,
    var contentId: Long
)
