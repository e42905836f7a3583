/*
 * Carries a menu item in flat form, and toMenuItem splits it into a MenuItemHeader plus the linked
 * lists. Header fields are copied across by name. Collection DTOs are converted one by one, while
 * the other lists are handed over unchanged. If no value is supplied, disable_pull_to_refresh
 * defaults to false.
 */
package at.fenvaria.eventbert.data.menuitem

import at.fenvaria.eventbert.data.Collection
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.collection.CollectionDto

class MenuItemDto(
        var id: Long,
        var title: String,
        var icon: String?,
        var seqnbr: Int,
        var type: String,
        var url: String?,
        var time_line: Long,
        var headerImg: String?,
        var deleted: Boolean,
        var publishDate: String?,
        var unpublishDate: String?,
        var disable_pull_to_refresh: Boolean = false,
        var quiz_position: String?,
        var content: ArrayList<ContentObject>?,
        var quiz: ArrayList<Quiz>?,
        var collection: ArrayList<CollectionDto>?,
        var blog: ArrayList<Long>?,
        var calendar: ArrayList<Long>?
) {

    fun toMenuItem(): MenuItem {
        val menuItemHeader = MenuItemHeader(
                id = id,
                title = title,
                icon = icon,
                seqnbr = seqnbr,
                type = type,
                url = url,
                time_line = time_line,
                headerImg = headerImg,
                deleted = deleted,
                quiz_position = quiz_position,
                publishDate = publishDate,
                unpublishDate = unpublishDate,
                disable_pull_to_refresh = disable_pull_to_refresh
        )

        // Starts empty rather than null, so a null or empty DTO collection yields an empty list,
        // and the collection counter returns 0 either way.
        val cList = ArrayList<Collection>()

        if(collection != null && collection!!.isNotEmpty()) {
            collection!!.forEach {
                // Conversion keeps the DTO's order.
                cList.add(it.toCollection())
            }
        }

        // Content, quiz, blog and calendar are passed as the same list objects, so changes to them
        // through the DTO also show on the MenuItem.
        return MenuItem(
                menuItemHeader,
                this.content,
                this.quiz,
                cList,
                this.blog,
                this.calendar
        )
    }
}
