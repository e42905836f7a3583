/*
 * Reads beacon regions from the beaconregion table through Room, mapping rows either to
 * ChallengeBeaconRegion or to RoomBeaconRegion. Each abstract query has a blocking wrapper that
 * starts a new thread, stores the result in a local variable and waits on a one-count
 * CountDownLatch, whose countDown/await pair also makes the worker's write visible to the calling
 * thread.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.ChallengeBeaconRegion
import at.fenvaria.eventbert.data.agendaitem.BeaconRegion
import at.fenvaria.eventbert.data.agendaitem.RoomBeaconRegion
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

// The *Async variants run the query on a background thread and block the caller until it has finished.
@Dao
abstract class BeaconRegionDao : BaseDao<BeaconRegion>() {

    /**
     * Both list queries read the whole table with no filter; only the mapped result type differs.
     */
    @Query("SELECT * FROM beaconregion")
    abstract fun getAllChallengeBeaconRegions(): List<ChallengeBeaconRegion>

    fun getAllChallengeBeaconRegionsAsync(): List<ChallengeBeaconRegion> {
        val latch = CountDownLatch(1)
        // The query result replaces this before await returns, so the empty default never reaches
        // the caller.
        var returnList: List<ChallengeBeaconRegion> = mutableListOf()
        thread {
            returnList = getAllChallengeBeaconRegions()
            latch.countDown()
        }
        latch.await()
        return returnList
    }

    /**
     * Only rows whose alternativeEntityId and alternativeEntityType are both null match, so an id
     * that exists with either column set yields null here.
     */
    @Query("SELECT * FROM beaconregion WHERE alternativeEntityId IS NULL AND alternativeEntityType IS NULL  AND id = :id LIMIT 1")
    abstract fun getChallengeBeaconRegionById(id: Long): ChallengeBeaconRegion?

    fun getChallengeBeaconRegionByIdAsync(id: Long): ChallengeBeaconRegion? {
        val latch = CountDownLatch(1)
        var returnObject: ChallengeBeaconRegion? = null
        thread {
            returnObject = getChallengeBeaconRegionById(id)
            latch.countDown()
        }
        latch.await()
        return returnObject
    }

    @Query("SELECT * FROM beaconregion")
    abstract fun getAllRoomBeaconRegions(): List<RoomBeaconRegion>

    fun getAllRoomBeaconRegionsAsync(): List<RoomBeaconRegion> {
        val latch = CountDownLatch(1)
        var returnList: List<RoomBeaconRegion> = mutableListOf()
        thread {
            returnList = getAllRoomBeaconRegions()
            latch.countDown()
        }
        latch.await()
        return returnList
    }

    /**
     * This looks up by id alone, with no filter on the alternative entity columns.
     */
    @Query("SELECT * FROM beaconregion WHERE id = :id")
    abstract fun getRoomBeaconRegionById(id: Long) : RoomBeaconRegion?

    fun getRoomBeaconRegionByIdAsync(id: Long) : RoomBeaconRegion? {
        val latch = CountDownLatch(1)
        var returnObject: RoomBeaconRegion? = null
        thread {
            returnObject = getRoomBeaconRegionById(id)
            latch.countDown()
        }
        latch.await()
        return returnObject
    }
}
