/*
 * Room DAO for agenda items. Room generates the annotated query and insert methods, and each Async
 * wrapper runs one of them on a new thread. The wrapper then blocks its caller on a CountDownLatch
 * until that thread finishes. The database work leaves the calling thread, but the call still
 * behaves like an ordinary synchronous call with a plain return value.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.agendaitem.AgendaItem
import at.fenvaria.eventbert.data.agendaitem.AgendaItemContentCrossReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItemHeader
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomCrossReference
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class AgendaItemDao {

    @Transaction
    @Query("SELECT * FROM agendaitem")
    abstract fun getAllAgendaItems(): List<AgendaItem>

    @Transaction
    @Query("SELECT * FROM agendaitem WHERE deleteDate IS NULL")
    abstract fun getAllNonDeletedAgendaItems(): List<AgendaItem>

    @Transaction
    @Query("SELECT * FROM agendaitem WHERE id = :id")
    abstract fun getAgendaItemById(id: Long): AgendaItem

    @Insert()
    abstract fun insert(agendaItemHeader: AgendaItemHeader)

    /**
     * Inserts the header row and every content object in a single generated call.
     */
    @Insert()
    abstract fun insert(agendaItemHeader: AgendaItemHeader, content: List<ContentObject>)

    @Insert()
    abstract fun insert(agendaItemContentCrossReference: AgendaItemContentCrossReference)

    @Insert()
    abstract fun insert(agendaItemRoomCrossReference: AgendaItemRoomCrossReference)

    /**
     * Deletes the agenda item's content relations. An id with no rows changes nothing.
     */
    @Query("DELETE FROM AgendaItemContentCrossReference WHERE agendaItemId = :id")
    abstract fun deleteAgendaItemReferences(id: Long)

    /////////////////////////////////////////
    // Async methods

    fun deleteAgendaItemContentRelationAsync(id: Long) {
        // A count of one means a single countDown from the worker, made after the database call,
        // releases the await below.
        val latch = CountDownLatch(1)
        thread {
            deleteAgendaItemReferences(id)
            latch.countDown()
        }
        latch.await()
    }

    fun getAllAgendaItemsAsync(): List<AgendaItem> {
        val latch = CountDownLatch(1)
        // The worker thread replaces this empty list. The latch's countDown/await pair guarantees
        // that the write is visible here once await returns.
        var list: List<AgendaItem> = ArrayList()
        thread {
            list = getAllAgendaItems()
            latch.countDown()
        }
        latch.await()
        return list
    }

    fun getAllNonDeletedAgendaItemsAsync(): List<AgendaItem> {
        val latch = CountDownLatch(1)
        var list: List<AgendaItem> = ArrayList()
        thread {
            list = getAllNonDeletedAgendaItems()
            latch.countDown()
        }
        latch.await()
        return list
    }

    fun getAgendaItemByIdAsync(id: Long): AgendaItem {
        val latch = CountDownLatch(1)
        var agendaItem: AgendaItem? = null
        thread {
            agendaItem = getAgendaItemById(id)
            latch.countDown()
        }
        latch.await()
        // The !! throws if the worker left the value null.
        return agendaItem!!
    }

    fun insertAsync(agendaItemHeader: AgendaItemHeader, content: List<ContentObject>?) {
        val latch = CountDownLatch(1)
        thread {
            // A null list takes the header-only insert. An empty, non-null list still goes through
            // the two-argument overload.
            if (content != null) {
                insert(agendaItemHeader, content)
            } else {
                insert(agendaItemHeader)
            }
            latch.countDown()
        }
        latch.await()
    }

    fun insertAgendaItemContentRelationAsync(agendaItemContentCrossReference: AgendaItemContentCrossReference) {
        val latch = CountDownLatch(1)
        thread {
            insert(agendaItemContentCrossReference)
            latch.countDown()
        }
        latch.await()
    }

    /**
     * Follows the same pattern: the caller waits until the room relation row has been inserted.
     */
    fun insertAgendaItemRoomRelationAsync(agendaItemRoomCrossReference: AgendaItemRoomCrossReference) {
        val latch = CountDownLatch(1)
        thread {
            insert(agendaItemRoomCrossReference)
            latch.countDown()
        }
        latch.await()
    }
}
