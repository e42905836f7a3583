/*
 * Holds a posting author's id, name parts, email and profile image.
 */
package at.fenvaria.eventbert.data.timeline

data class Author(
    var id: Long,
    var first_name: String?,
    var last_name: String?,
    var email: String?,
    var profile_img: String?
)
