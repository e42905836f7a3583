package at.fenvaria.eventbert.data.timeline

/**
 * Body of GET api/v4/time_line/{id}/: the timeline header fields plus its postings.
 */
class TimelineDto(
    var id: Long,
    var title: String?,
    var created_at: String?,
    var updated_at: String?,
    var postings: ArrayList<TimelinePosting>?
) {
    fun toTimeline() = Timeline(TimelineHeader(id, title, created_at, updated_at), postings)
}
