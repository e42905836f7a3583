/*
 * Models one timeline posting with its author and optional reactions, ordered by creation time.
 */
package at.fenvaria.eventbert.data.timeline

import androidx.room.Ignore
import org.joda.time.format.ISODateTimeFormat

data class TimelinePosting(
    var id: Long,
    var author: Author,
    var text: String?,
    var parent: Long? = null,
    var image: String?,
    var deleted: Boolean,
    var created_at: String?,
    var updated_at: String?
) : Comparable<TimelinePosting> {

    /**
     * Room skips this field, so reactions must be filled in separately.
     */
    @Ignore var reactions: MutableList<TimelineReaction>? = null

    override fun compareTo(other: TimelinePosting): Int {
        // A posting without a timestamp sorts before one with a timestamp, and two missing
        // timestamps tie.
        if(created_at == null) return if(other.created_at == null) 0 else -1
        if(other.created_at == null) return 1

        // Both strings are parsed as full ISO date-times, and a string in any other form throws.
        val formatter = ISODateTimeFormat.dateTime()
        return formatter.parseDateTime(created_at).toDate()
            .compareTo(formatter.parseDateTime(other.created_at).toDate())
    }
}
