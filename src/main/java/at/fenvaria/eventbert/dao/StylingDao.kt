/*
 * Room queries that list and clear the styling table, each with a wrapper that runs it on a new
 * thread and blocks until the latch reaches zero.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.Styling
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class StylingDao: BaseDao<Styling>() {

    @Query("SELECT *  FROM styling")
    abstract fun getAllStylings(): List<Styling>

    @Query("DELETE FROM styling")
    abstract fun deleteAllStylings()

    fun getAllStylingsAsync(): List<Styling> {
        val countDownLatch = CountDownLatch(1)
        var stylings = listOf<Styling>()
        thread {
            stylings = getAllStylings()
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return stylings
    }

    /**
     * Returns only after the worker has deleted every styling row.
     */
    fun deleteAllStylingsAsync() {
        val countDownLatch = CountDownLatch(1)
        thread {
            deleteAllStylings()
            countDownLatch.countDown()
        }
        countDownLatch.await()
    }
}
