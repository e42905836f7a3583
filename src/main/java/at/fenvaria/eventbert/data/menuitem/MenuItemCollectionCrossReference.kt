/*
 * Links a menu item id to a collection id; the composite primary key prevents duplicate pairs, and
 * a separate index covers collection_id lookups.
 */
package at.fenvaria.eventbert.data.menuitem

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(primaryKeys = ["menu_item_id", "collection_id"],
    tableName = "menu_item_collection_cross_ref",
    indices = [Index(value = ["collection_id"], unique = false)])
data class MenuItemCollectionCrossReference(
    @ColumnInfo(name = "menu_item_id")
    val menuItemId: Long,

    @ColumnInfo(name = "collection_id")
    val collectionId: Long
)
