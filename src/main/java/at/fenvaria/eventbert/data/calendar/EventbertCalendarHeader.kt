/*
 * Room entity stored in the calendar table, keyed by id; seqnbr defaults to -1 and deleted to
 * false when omitted.
 */
package at.fenvaria.eventbert.data.calendar

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "calendar")
data class EventbertCalendarHeader (
            @PrimaryKey var id: Long,
            var title: String,
            var headerImg: String?,
            var icon: String?,
            var seqnbr: Int = -1,
            var deleted: Boolean = false
)
