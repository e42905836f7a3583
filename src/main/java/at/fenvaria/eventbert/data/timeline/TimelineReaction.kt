/*
 * Records one reaction by its posting and author ids, with a type and deletion flag.
 */
package at.fenvaria.eventbert.data.timeline

data class TimelineReaction(
    var id: Long,
    var posting: Long,
    var author: Long,
    var type: String?,
    var deleted: Boolean = false,
    var created_at: String?,
    var updated_at: String?
)
