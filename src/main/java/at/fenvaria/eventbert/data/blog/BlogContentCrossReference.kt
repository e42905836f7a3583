/*
 * Pairs a blog id with a content id, linking one content item to one blog.
 */
package at.fenvaria.eventbert.data.blog

data class BlogContentCrossReference (
    val blogId: Long,
    val contentId: Long
)
