package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.dao.BaseDao
import at.fenvaria.eventbert.data.ChallengeBeaconRegion
import java.util.concurrent.CountDownLatch

abstract class ChallengeBeaconRegionDao : BaseDao<ChallengeBeaconRegion>() {

    abstract fun getAllChallengeBeaconRegions() : List<ChallengeBeaconRegion>

    abstract fun getChallengeBeaconRegionById(id : Long) : ChallengeBeaconRegion?

    // Runs the query on a background thread and blocks until it has finished
    @Throws(InterruptedException::class)
    fun getAllChallengeBeaconRegionsAsync(): List<ChallengeBeaconRegion> {
        // With a count of one, await returns only after the worker thread has stored the result.
        val latch = CountDownLatch(1)
        var beaconRegions : List<ChallengeBeaconRegion> = ArrayList<ChallengeBeaconRegion>()
        kotlin.concurrent.thread {
            // Assigning before countDown makes this value visible to the caller once await
            // returns.
            beaconRegions = getAllChallengeBeaconRegions()
            latch.countDown()
        }

        latch.await()
        return beaconRegions
    }

    // Runs the query on a background thread and blocks until it has finished
    @Throws(InterruptedException::class)
    fun getChallengeBeaconRegionByIdAsync(id: Long) : ChallengeBeaconRegion? {
        // Same latch handoff as above, for a single region looked up by id.
        val latch = CountDownLatch(1)
        var beaconRegion : ChallengeBeaconRegion? = null
        kotlin.concurrent.thread {
            beaconRegion = getChallengeBeaconRegionById(id)
            latch.countDown()
        }

        latch.await()
        // The thread assigned the result before counting down, so this reads the query's return
        // value.
        return beaconRegion
    }
}
