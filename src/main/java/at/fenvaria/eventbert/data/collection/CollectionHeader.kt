/*
 * Room entity for the collections table with an immutable id key; optional fields default to null,
 * zero, an empty list or false.
 */
package at.fenvaria.eventbert.data.collection

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.ArrayList

@Entity(tableName = "collections")
data class CollectionHeader(@PrimaryKey val id: Long,
                   var title: String,
                   var contentCollectionUrl: String,
                   var headerImg: String? = null,
                   var numPages: Int = 0,
                   var required_content_collections: ArrayList<Long>? = ArrayList(),
                   var deleted: Boolean = false,
)
