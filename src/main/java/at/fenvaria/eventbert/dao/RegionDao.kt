/*
 * Room queries on the region table, each wrapped so that the query runs on a new thread while the
 * caller waits on a one-count latch.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.Region
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class RegionDao: BaseDao<Region>() {

    @Query("SELECT * FROM region")
    abstract fun getAllRegions(): List<Region>

    @Query("SELECT * FROM region WHERE id = :id")
    abstract fun getRegionById(id: Long): Region?

    fun getAllRegionsAsync(): List<Region> {
        val countDownLatch = CountDownLatch(1)
        var regions = listOf<Region>()
        // The worker assigns regions before counting down, so after await the caller reads the
        // query result rather than the empty default.
        thread {
            regions = getAllRegions()
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return regions
    }

    /**
     * Blocks until the lookup on a separate thread returns; null when no region has the id.
     */
    fun getRegionByIdAsync(id: Long): Region? {
        val countDownLatch = CountDownLatch(1)
        var region: Region? = null
        thread {
            region = getRegionById(id)
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return region
    }
}
