/*
 * Links one timeline id to one posting id as a pair.
 */
package at.fenvaria.eventbert.data.timeline

data class TimelinePostingCrossReference(
    val timelineId: Long,
    val timelinePostingId: Long
)
