/*
 * Flat blog record; toBlog moves id, title, image and deleted flag into a BlogHeader and keeps
 * content unchanged.
 */
package at.fenvaria.eventbert.data.blog

import at.fenvaria.eventbert.data.ContentObject

class BlogDto(
    var id: Long,
    var title: String,
    var headerImg: String?,
    var deleted: Boolean,
    var content: ArrayList<ContentObject>?
) {
    fun toBlog() = Blog(BlogHeader(id, title, headerImg, deleted), content)
}
