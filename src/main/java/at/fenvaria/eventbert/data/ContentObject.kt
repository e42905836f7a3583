package at.fenvaria.eventbert.data

import at.fenvaria.eventbert.apiclient.SyncManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.format.ISODateTimeFormat

class ContentObject(
        var id: Long,
        var title: String,
        var contentUrl: String,
        var markdown: String?,
        var publishDate: String?,
        var unpublishDate: String?,
        var category: String,
        var type: String?,
        var headerImg: String?,
        var deleted: Boolean) : Comparable<ContentObject> {

    /**
     * compare content objects by publish date
     */
    override fun compareTo(other: ContentObject): Int {

        // An item with no publish date sorts before an item that has one.
        if (this.publishDate == null) {
            return if (other.publishDate == null) 0 else -1
        }
        if (other.publishDate == null) {
            return 1
        }
        // Both dates must be ISO-8601 without milliseconds; a string in another form makes parsing
        // throw.
        val isoFormatter = ISODateTimeFormat.dateTimeNoMillis()
        val thisDateTime = isoFormatter.parseDateTime(this.publishDate)
        val otherDateTime = isoFormatter.parseDateTime(other.publishDate)
        val date = thisDateTime.toDate()

        return date.compareTo(otherDateTime.toDate())
    }

    /**
     * 1) The contentUrl is not empty
     * 2) The status of this item is deleted false
     *  3) Now is in span between publishedFrom to publishedTo
     */
    fun isContentPublished(): Boolean {

        // Items with an empty URL or marked deleted never count as published.
        if (this.contentUrl.isEmpty()
                || this.deleted) {
            return false
        }

        val now = Calendar.getInstance()

        val sdfPublishDate = SimpleDateFormat(SyncManager.ISO_8601_DATE_FORMAT_NO_MILLIS, Locale.getDefault())
        // Without both dates the item is not published.
        val publishedFrom = sdfPublishDate.parse(this.publishDate ?: return false)
        val publishDate = Calendar.getInstance()
        publishDate.time = publishedFrom

        val sdfUnpublishDate = SimpleDateFormat(SyncManager.ISO_8601_DATE_FORMAT_NO_MILLIS, Locale.getDefault())
        val publishedTo = sdfUnpublishDate.parse(this.unpublishDate ?: return false)
        val unPublishDate = Calendar.getInstance()
        unPublishDate.time = publishedTo

        // Strict comparisons, so exactly at either boundary the item counts as not published.
        if (publishDate.before(now) && unPublishDate.after(now)) {
            return true
        }
        return false
    }
}
