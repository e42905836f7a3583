/*
 * Holds one marketplace id and one posting id as a linking pair.
 */
package at.fenvaria.eventbert.data.marketplace

data class MarketPlacePostingCrossReference (
    var marketPlaceId: Long,
    var marketPlacePostingId: Long
)
