/*
 * Carries a timeline's id, title and creation and update timestamp strings.
 */
package at.fenvaria.eventbert.data.timeline

data class TimelineHeader(
    val id: Long,
    var title: String?,
    var created_at: String?,
    var updated_at: String?
)
