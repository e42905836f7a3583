/*
 * Holds one marketplace posting. Its natural ordering is by publish date, so sorting a list of
 * postings puts them in chronological order.
 */
package at.fenvaria.eventbert.data.marketplace

import at.fenvaria.eventbert.data.CustomField

import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

data class MarketPlacePosting (
        var id: Long,
        var title: String,
        var created_at: String,
        var updated_at: String,
        var deleted: Boolean,
        var description: String,
        var headerImg: String,
        var publishDate: String?,
        var unpublishDate: String?,
        var searchableFullText: String,
        var sortString: String,
        var eventApp: Long,
        var owner: Long,
        var marketPlace: Long,
        var details: String?,
        var customFields: ArrayList<CustomField>?,
): Comparable<MarketPlacePosting> {

    override operator fun compareTo(other: MarketPlacePosting): Int {
        // Postings without a publish date sort first: both null gives 0, only this one null gives
        // -1, and only the other null gives 1.
        if (publishDate == null) {
            return if (other.publishDate == null) 0 else -1
        }
        if (other.publishDate == null) {
            return 1
        }

        // Both dates must be ISO date-times without milliseconds; a string in any other form makes
        // parseDateTime throw instead of returning a result.
        val formatter: DateTimeFormatter = ISODateTimeFormat.dateTimeNoMillis()

        return formatter.parseDateTime(publishDate).toDate().compareTo(formatter.parseDateTime(other.publishDate).toDate())
    }

}
