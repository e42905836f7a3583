/*
 * Writes collection headers, their quiz and collection-quiz cross-references through Room, and
 * reads collections back singly or all at once. Every Async wrapper starts a thread for one Room
 * call and blocks the caller on a one-count latch until that call completes, so inserts and
 * results are in place when the method returns.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import at.fenvaria.eventbert.data.Collection
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.collection.CollectionHeader
import at.fenvaria.eventbert.data.collection.CollectionQuizCrossReference
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class CollectionDao {

    @Insert
    abstract fun insert(collectionHeader: CollectionHeader, quiz: Quiz)

    @Insert
    abstract fun insert(collectionHeader: CollectionHeader)

    @Insert
    abstract fun insert(collectionQuizCrossReference: CollectionQuizCrossReference)

    fun insertAsync(collectionHeader: CollectionHeader, quiz: Quiz?) {
        val latch = CountDownLatch(1)
        thread {
            // A null quiz inserts only the header; otherwise Room inserts both entities in one
            // call.
            if (quiz == null) {
                insert(collectionHeader)
            } else {
                insert(collectionHeader, quiz)
            }
            latch.countDown()
        }
        latch.await()
    }

    fun insertCollectionQuizRelationAsync(collectionQuizCrossReference: CollectionQuizCrossReference) {
        val latch = CountDownLatch(1)
        thread {
            insert(collectionQuizCrossReference)
            latch.countDown()
        }
        latch.await()
    }

    fun getCollectionByIdAsync(id: Long): Collection {
        val latch = CountDownLatch(1)
        var collection: Collection? = null
        thread {
            collection = getCollectionById(id)
            latch.countDown()
        }
        latch.await()
        
        // The result is returned as non-null; !! throws if the worker left it unset.
        return collection!!
    }

    fun getAllCollectionsAsync(): List<Collection> {
        val latch = CountDownLatch(1)
        var collectionList: List<Collection> = mutableListOf()
        thread {
            collectionList = getAllCollections()
            latch.countDown()
        }
        latch.await()
        return collectionList
    }

    @Transaction
    @Query("SELECT * FROM `collection` WHERE c_id = :id")
    abstract fun getCollectionById(id: Long): Collection

    @Transaction
    @Query("SELECT * FROM `collection`")
    abstract fun getAllCollections(): List<Collection>

}
