/*
 * Links a menu item id to a blog id; the composite primary key keeps each pair once, and the
 * blog_id index serves lookups by blog.
 */
package at.fenvaria.eventbert.data.menuitem

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(primaryKeys = ["menu_item_id", "blog_id"],
    tableName = "menu_item_blog_cross_ref",
    indices = [Index(value = ["blog_id"], unique = false)])
class MenuItemBlogCrossReference(
    @ColumnInfo(name = "menu_item_id")
    val menuItemId: Long,

    @ColumnInfo(name = "blog_id")
    val blogId: Long
)
