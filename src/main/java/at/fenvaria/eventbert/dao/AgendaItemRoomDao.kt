/*
 * Room data access for agenda-item rooms. The annotated queries and inserts run on the calling
 * thread. Each Async wrapper starts a worker thread, runs the same call there and blocks the
 * caller on a one-count latch until the call finishes. The worker writes the result into a local
 * variable, and the caller reads it after await returns, so each wrapper hands the value back
 * synchronously. The room listings add a computed distance column that sorts ascending, so rooms
 * used by fewer agenda items come first.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomBeaconRegionCrossReference
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomHeader
import at.fenvaria.eventbert.data.agendaitem.RoomBeaconRegion
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class AgendaItemRoomDao {
    /**
     * Stores a room header with no beacon regions; insertAsync picks this overload when its beacon
     * list is null.
     */
    @Insert
    abstract fun insert(agendaItemRoomHeader: AgendaItemRoomHeader)

    /**
     * Inserts the header and every beacon region in the list in one Room insert call.
     */
    @Insert
    abstract fun insert(agendaItemRoomHeader: AgendaItemRoomHeader, beacons: List<RoomBeaconRegion>)

    @Insert
    abstract fun insert(agendaItemRoomBeaconRegionCrossReference: AgendaItemRoomBeaconRegionCrossReference)

    @Transaction
    @Query("SELECT id FROM AgendaItemRoom JOIN AgendaItemRoomAgendaItemCrossReference ON " +
            "AgendaItemRoom.id=AgendaItemRoomAgendaItemCrossReference.roomId " +
            "WHERE agendaItemId=:agendaItemId ORDER BY lastChange DESC")
    /**
     * Returns the ids of rooms linked to the agenda item through the cross-reference table, newest
     * lastChange first, or an empty list when none are linked.
     */
    abstract fun getRoomIdsForAgendaItem(agendaItemId: Long): List<Long>?

    @Transaction
    @Query("SELECT AgendaItemRoom.id, name, ( " +
            "SELECT COUNT(*) FROM AgendaItemRoomAgendaItemCrossReference " +
            "WHERE roomId=AgendaItemRoom.id) AS distance FROM AgendaItemRoom " +
            "LEFT JOIN AgendaItemRoomBeaconRegionCrossReference " +
            "ON AgendaItemRoom.id=AgendaItemRoomBeaconRegionCrossReference.roomId " +
            "WHERE AgendaItemRoom.deleted=0 " +
            "ORDER BY distance ASC")
    /**
     * distance counts how many agenda items reference each room, so a room used by three items
     * gets 3 and sorts after an unused room with 0. The left join keeps rooms that have no beacon
     * regions, and it yields one row per matching region.
     */
    abstract fun getAllNonDeletedRooms(): List<AgendaItemRoom>

    @Transaction
    @Query("SELECT AgendaItemRoom.id, name, ( " +
            "SELECT COUNT(*) FROM AgendaItemRoomAgendaItemCrossReference " +
            "WHERE roomId=AgendaItemRoom.id) AS distance FROM AgendaItemRoom " +
            "LEFT JOIN AgendaItemRoomBeaconRegionCrossReference " +
            "ON AgendaItemRoom.id=AgendaItemRoomBeaconRegionCrossReference.roomId " +
            "ORDER BY distance ASC")
    /**
     * Same query as getAllNonDeletedRooms without the deleted=0 filter, so rooms whose deleted
     * flag is set are included.
     */
    abstract fun getAllRooms(): List<AgendaItemRoom>

    @Transaction
    @Query("SELECT * FROM AgendaItemRoom where id=:id")
    abstract fun getRoomById(id: Long): AgendaItemRoom?

    fun getRoomIdsForAgendaItemAsync(agendaItemId: Long): List<Long>? {
        // The worker thread writes this, and latch.await() orders that write before the read on
        // return.
        var roomIdsForAgendaItem: List<Long>? = null
        val latch = CountDownLatch(1)

        thread {
            roomIdsForAgendaItem = getRoomIdsForAgendaItem(agendaItemId)
            latch.countDown()
        }

        // Blocks the calling thread until the worker counts down; an interrupt surfaces here as
        // InterruptedException.
        latch.await()
        return roomIdsForAgendaItem
    }

    @Throws(InterruptedException::class)
    fun getAllRoomsAsync(): List<AgendaItemRoom> {
        var allRooms: List<AgendaItemRoom> = ArrayList()
        val latch = CountDownLatch(1)
        thread {
            allRooms = getAllRooms()
            latch.countDown()
        }

        latch.await()
        return allRooms
    }

    fun getAllNonDeletedRoomsAsync(): List<AgendaItemRoom> {
        var allRooms: List<AgendaItemRoom> = ArrayList()
        val latch = CountDownLatch(1)
        thread {
            allRooms = getAllNonDeletedRooms()
            latch.countDown()
        }

        latch.await()
        return allRooms
    }

    fun getRoomByIdAsync(id: Long): AgendaItemRoom {
        var room: AgendaItemRoom? = null
        val latch = CountDownLatch(1)

        thread {
           room = getRoomById(id)
            latch.countDown()
        }

        latch.await()
        // Throws NullPointerException when no room has this id, because getRoomById then yields
        // null.
        return room!!
    }

    fun insertAsync(
        agendaItemRoomHeader: AgendaItemRoomHeader,
        beacons: List<RoomBeaconRegion>?
    ) {
        val latch = CountDownLatch(1)

        thread {
            try {
                // A null list selects the header-only overload instead of the two-argument insert.
                if (beacons != null) {
                    insert(agendaItemRoomHeader, beacons)
                } else {
                    insert(agendaItemRoomHeader)
                }
            } finally {
                // Counted down in finally so the caller is released even when the insert throws.
                latch.countDown()
            }
        }

        latch.await()
    }

    fun insertAgendaItemRoomBeaconCrossReference(agendaItemRoomBeaconRegionCrossReference: AgendaItemRoomBeaconRegionCrossReference) {
        val latch = CountDownLatch(1)

        thread {
            try {
                insert(agendaItemRoomBeaconRegionCrossReference)
            } finally {
                latch.countDown()
            }
        }

        latch.await()
    }
}
