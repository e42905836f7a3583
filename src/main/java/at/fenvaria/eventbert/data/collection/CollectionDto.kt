/*
 * Converts a collection transfer object into a Collection, copying its scalar fields into a
 * CollectionHeader and passing the quiz alongside unchanged.
 */
package at.fenvaria.eventbert.data.collection

import at.fenvaria.eventbert.data.Collection
import at.fenvaria.eventbert.data.Quiz

import java.util.ArrayList

class CollectionDto (var id: Long,
                     var title: String,
                     var contentCollectionUrl: String,
                     var headerImg: String?,
                     var numPages: Int = 0,
                     var required_content_collection: ArrayList<Long>?,
                     var deleted: Boolean,
                     var quiz: Quiz?) {


    fun toCollection(): Collection {
        // Positional call: required_content_collection fills the header's
        // required_content_collections slot, so argument order must match CollectionHeader's
        // constructor.
        val collectionHeader = CollectionHeader(id, title, contentCollectionUrl, headerImg, numPages, required_content_collection, deleted)
        return Collection(collectionHeader, quiz)
    }
}
