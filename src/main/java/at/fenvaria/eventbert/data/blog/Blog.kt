/*
 * Holds a blog header with an optional content list. Blogs sort by title, ignoring case, and the
 * latest date is taken from the content's own ordering.
 */
package at.fenvaria.eventbert.data.blog

import at.fenvaria.eventbert.data.ContentObject
import kotlin.comparisons.reverseOrder

data class Blog(
    var blogHeader: BlogHeader,
    var content: List<ContentObject>?
) : Comparable<Blog> {

    val latestArticleDateString: String?
        get() {
            var latestArticleDate: ContentObject? = null
            if (!content.isNullOrEmpty()) {
                // The descending sort puts the greatest ContentObject first. Null or empty content
                // leaves the result null.
                latestArticleDate = content!!.sortedWith(reverseOrder()).first()
            }
            return latestArticleDate?.publishDate
        }

    override fun compareTo(other: Blog): Int {
        return blogHeader.title.compareTo(other.blogHeader.title, ignoreCase = true)
    }
}
