/*
 * Extends WeekViewEvent so an agenda item can be drawn by the week view library, and adds its
 * type, header image and deleted flag. The secondary constructor builds the AgendaItemType from
 * separate fields, giving the type the same color as the header. Two headers count as equal when
 * their name, type, location and start and end instants match.
 */
package at.fenvaria.eventbert.data.agendaitem

import com.alamkanak.weekview.WeekViewEvent

import java.util.Calendar

class AgendaItemHeader(id: Long,
                       mName: String,
                       mLocation: String,
                       mStartTime: Calendar,
                       mEndTime: Calendar,
                       mColor: Int,
                       var type: AgendaItemType,
                       var headerImg: String?,
                       var deleted: Boolean
): WeekViewEvent(id, mName, mLocation, mStartTime, mEndTime) {
    init {
        // The superclass constructor called here gets no color, so it is assigned once
        // construction has begun.
        color = mColor
    }

    constructor(id: Long,
                mName: String,
                mLocation: String,
                mStartTime: Calendar,
                mEndTime: Calendar,
                typeId: Long,
                title: String,
                mColor: Int,
                viewtype: String?,
                headerImg: String?,
                deleted: Boolean): this(id, mName, mLocation, mStartTime, mEndTime, mColor, AgendaItemType(typeId, title, mColor, viewtype), headerImg, deleted) {
    }

    /**
     * The id, color, header image and deleted flag are not compared. Times are compared as epoch
     * milliseconds, so the same instant in different time zones counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if(other is AgendaItemHeader) {
            return (this.name == other.name &&
                    this.type == other.type &&
                    this.location == other.location &&
                    this.startTime.timeInMillis == other.startTime.timeInMillis &&
                    this.endTime.timeInMillis == other.endTime.timeInMillis)
        }

        return false
    }
}
