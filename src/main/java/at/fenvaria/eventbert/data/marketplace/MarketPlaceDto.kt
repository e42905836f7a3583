/*
 * Holds the flat transfer shape of a marketplace. toMarketPlace splits it into a header and the
 * posting list, and passes the same list objects along without copying them.
 */
package at.fenvaria.eventbert.data.marketplace

import at.fenvaria.eventbert.data.SearchableCustomField

class MarketPlaceDto (
        var id: Long,
        var title: String,
        var headerImg: String,
        var postings: ArrayList<MarketPlacePosting>?,
        var searchableCustomFields: ArrayList<SearchableCustomField>?,
) {

    fun toMarketPlace() : MarketPlace {
        val header = MarketPlaceHeader(
                id,
                title,
                headerImg,
                searchableCustomFields
        )

        return MarketPlace(header, postings)
    }
}
