/*
 * Links a menu item id to a calendar id; the composite key stores each pair once, and being a data
 * class, pairs compare by value.
 */
package at.fenvaria.eventbert.data.menuitem

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index

@Entity(primaryKeys = ["menu_item_id", "calendar_id"],
    tableName = "menu_item_calendar_cross_ref",
    indices = [Index(value = ["calendar_id"], unique = false)])
data class MenuItemCalendarCrossReference(
    @ColumnInfo(name = "menu_item_id")
    val menuItemId: Long,

    @ColumnInfo(name = "calendar_id")
    val calendarId: Long
)
