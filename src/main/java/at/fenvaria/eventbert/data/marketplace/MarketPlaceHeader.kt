/*
 * Holds a marketplace's id, title, optional header image and searchable custom fields, without its
 * postings.
 */
package at.fenvaria.eventbert.data.marketplace

import at.fenvaria.eventbert.data.SearchableCustomField

data class MarketPlaceHeader (
        var id: Long,
        var title: String,
        var headerImg: String?,
        var searchableCustomFields: ArrayList<SearchableCustomField>?,
)
