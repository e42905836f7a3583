/*
 * Holds a menu item's scalar columns as one row of menuitemheader, keyed by id, and MenuItem
 * embeds it. MenuItemDto.toMenuItem fills every column from server data. The short constructor
 * builds a header with placeholder values.
 */
package at.fenvaria.eventbert.data.menuitem

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "menuitemheader",
    indices = [Index(value = ["id"], unique = true)])
class MenuItemHeader(

    @PrimaryKey
    @ColumnInfo(name = "id")
    val id: Long,

    @ColumnInfo(name = "title")
    var title: String,

    @ColumnInfo(name = "icon")
    var icon: String?,

    @ColumnInfo(name = "seqnbr")
    var seqnbr: Int,

    @ColumnInfo(name = "type")
    var type: String,

    @ColumnInfo(name = "url")
    var url: String?,

    @ColumnInfo(name = "time_line")
    var time_line: Long,

    @ColumnInfo(name = "header_img")
    var headerImg: String?,

    @ColumnInfo(name = "deleted")
    var deleted: Boolean = false,

    @ColumnInfo(name = "quiz_position")
    var quiz_position: String?,

    @ColumnInfo(name = "publishDate")
    var publishDate: String?,

    @ColumnInfo(name = "unpublishDate")
    var unpublishDate: String?,

    @ColumnInfo(name = "disable_pull_to_refresh")
    var disable_pull_to_refresh: Boolean = false

) {


    /**
     * Sets id and time_line to -1, and url, headerImg and both dates to null. Deleted becomes
     * false and the quiz position top, while disable_pull_to_refresh keeps its default of false.
     * Because time_line is -1, hasTimelineItem returns false.
     */
    constructor(title: String, icon: String?, type: String, seqnbr: Int) : this(
            id = -1L,
            title = title,
            icon = icon,
            seqnbr = seqnbr,
            type = type,
            url = null,
            time_line = -1L,
            headerImg = null,
            deleted = false,
            quiz_position = MenuItem.QuizPositionTop,
            publishDate = null,
            unpublishDate = null)
}
