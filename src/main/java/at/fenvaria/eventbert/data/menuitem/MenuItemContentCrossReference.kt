/*
 * Junction table named in MenuItem's content relation, pairing menuitem id with content_id; each
 * pair is stored once under the composite key.
 */
package at.fenvaria.eventbert.data.menuitem

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(primaryKeys = ["menu_item_id", "content_id"],
    tableName = "menu_item_content_cross_ref",
    indices = [Index(value = ["content_id"], unique = false)])
data class MenuItemContentCrossReference(
    @ColumnInfo(name = "menu_item_id")
    val menuItemId: Long,

    @ColumnInfo(name = "content_id")
    val contentId: Long
)
