/*
 * Reads, inserts and clears map view items through Room, and pairs each query with a wrapper that
 * starts a new thread, runs the query there and blocks the caller on a CountDownLatch until it
 * finishes. Items are inserted as a MapViewItemHeader, with or without ContentObject rows, and
 * links between items and contents are stored as MapViewItemContentCrossReference rows.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.mapviewitem.MapViewItem
import at.fenvaria.eventbert.data.mapviewitem.MapViewItemContentCrossReference
import at.fenvaria.eventbert.data.mapviewitem.MapViewItemHeader
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class MapViewItemDao {

    /**
     * Transaction makes Room perform this read inside one database transaction.
     */
    @Transaction
    @Query("SELECT * FROM mapViewItem")
    abstract fun getAllMapViewItems(): List<MapViewItem>

    fun getAllMapViewItemsAsync(): List<MapViewItem> {
        var itemList: List<MapViewItem> = ArrayList();
        val countDownLatch: CountDownLatch = CountDownLatch(1);
        thread {
            itemList = this.getAllMapViewItems()
            countDownLatch.countDown()
        }
        countDownLatch.await()

        return itemList
    }

    @Transaction
    @Insert
    abstract fun insert(mapViewItemHeader : MapViewItemHeader, content: List<ContentObject>)

    @Transaction
    @Insert
    abstract fun insert(mapViewItemHeader : MapViewItemHeader)

    /**
     * A null content list picks the header-only insert, while a non-null list, even an empty one,
     * goes to the two-argument overload, which inserts the header and every ContentObject in one
     * transaction.
     */
    fun insertAsync(mapViewItemHeader : MapViewItemHeader, content: List<ContentObject>?) {
        val countDownLatch: CountDownLatch = CountDownLatch(1);
        thread {
            if(content != null)
                this.insert(mapViewItemHeader, content)
            else
                this.insert(mapViewItemHeader)
            countDownLatch.countDown()
        }
        // The method returns only after the insert thread has counted down, so reads made
        // afterwards see the new rows.
        countDownLatch.await()
    }

    @Insert
    abstract fun insert(mapViewItemContentCrossReference: MapViewItemContentCrossReference)

    fun insertMapViewItemContentRelationAsync(mapViewItemContentCrossReference: MapViewItemContentCrossReference){
        val countDownLatch: CountDownLatch = CountDownLatch(1);
        thread {
            this.insert(mapViewItemContentCrossReference)
            countDownLatch.countDown()
        }
        countDownLatch.await()
    }

    /**
     * A deleted value of 0 and a NULL deleted column both count as live, so only rows holding
     * another value, such as 1, are left out.
     */
    @Transaction
    @Query("SELECT * FROM MapViewItem WHERE deleted=0 OR deleted IS NULL")
    abstract fun getAllNonDeletedMapViewItems(): List<MapViewItem>

    fun getAllNonDeletedMapViewItemsAsync(): List<MapViewItem> {
        val countDownLatch = CountDownLatch(1)
        var items: List<MapViewItem> = ArrayList()
        thread {
            items = getAllNonDeletedMapViewItems()
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return items
    }

    @Transaction
    @Query("SELECT * FROM MapViewItem WHERE mapViewItemId = :id")
    abstract fun getMapViewItemById(id: Long): MapViewItem

    fun getMapViewItemByIdAsync(id: Long): MapViewItem {
        val countDownLatch = CountDownLatch(1)
        var item: MapViewItem? = null
        thread {
            item = getMapViewItemById(id)
            countDownLatch.countDown()
        }
        countDownLatch.await()
        // !! throws on the calling thread if the worker left item null.
        return item!!
    }

    @Query("DELETE FROM MapViewItem")
    abstract fun clearMapViewItems()

    /**
     * Removes every MapViewItem row and returns only after the delete thread has counted down.
     */
    fun clearAllMapViewItems() {

        val countDownLatch = CountDownLatch(1)
        thread {
            clearMapViewItems()
            countDownLatch.countDown()
        }
        countDownLatch.await()
    }
}
