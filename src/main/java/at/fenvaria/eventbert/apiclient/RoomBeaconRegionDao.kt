package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.dao.BaseDao
import at.fenvaria.eventbert.data.agendaitem.RoomBeaconRegion
import java.util.concurrent.CountDownLatch

abstract class RoomBeaconRegionDao : BaseDao<RoomBeaconRegion>() {

    abstract fun getAllRoomBeaconRegions() : List<RoomBeaconRegion>

    abstract fun getRoomBeaconRegionById(id : Long) : RoomBeaconRegion?

    // Runs the query on a background thread and blocks until it has finished
    @Throws(InterruptedException::class)
    fun getAllRoomBeaconRegionsAsync(): List<RoomBeaconRegion> {
        // A count of one makes the caller block until the worker thread has finished the query.
        val latch = CountDownLatch(1)
        var beaconRegions : List<RoomBeaconRegion> = ArrayList<RoomBeaconRegion>()
        kotlin.concurrent.thread {
            // The write happens before countDown, so the caller sees it once await returns.
            beaconRegions = getAllRoomBeaconRegions()
            latch.countDown()
        }

        latch.await()
        return beaconRegions
    }

    // Runs the query on a background thread and blocks until it has finished
    @Throws(InterruptedException::class)
    fun getRoomBeaconRegionByIdAsync(id: Long) : RoomBeaconRegion? {
        // Same latch handoff, for one region looked up by id.
        val latch = CountDownLatch(1)
        var beaconRegion : RoomBeaconRegion? = null
        kotlin.concurrent.thread {
            beaconRegion = getRoomBeaconRegionById(id)
            latch.countDown()
        }

        latch.await()
        // This returns the value the query returned, since it was assigned before countDown.
        return beaconRegion
    }
}
