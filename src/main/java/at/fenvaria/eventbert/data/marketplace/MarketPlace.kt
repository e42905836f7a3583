/*
 * Pairs a marketplace header with its optional, mutable list of postings.
 */
package at.fenvaria.eventbert.data.marketplace

data class MarketPlace (
        var marketPlaceHeader: MarketPlaceHeader,
        var postings: MutableList<MarketPlacePosting>?,
)
