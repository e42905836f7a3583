/*
 * Blog identity and display fields; only id is immutable, and deleted defaults to false.
 */
package at.fenvaria.eventbert.data.blog

data class BlogHeader (
    val id: Long,
    var title: String,
    var headerImg: String?,
    var deleted: Boolean = false
)
