/*
 * Pairs a collection header with a quiz that may be absent.
 */
package at.fenvaria.eventbert.data

import at.fenvaria.eventbert.data.collection.CollectionHeader

data class Collection (
    var collectionHeader: CollectionHeader,
    var quiz: Quiz?
)
