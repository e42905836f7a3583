/*
 * Stores and reads timeline postings through Room. Each Async method runs its Room call on a new
 * thread and blocks the caller on a one-count latch until that thread is done.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import at.fenvaria.eventbert.data.timeline.TimelinePosting
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class TimelinePostingDao {
    /**
     * A posting whose key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(timelinePosting: TimelinePosting)

    fun insertAsync(timelinePosting: TimelinePosting) {
        val latch = CountDownLatch(1)
        thread {
            insert(timelinePosting)
            latch.countDown()
        }
        latch.await()
    }

    @Query("SELECT * FROM timeline_posting where id = :id")
    abstract fun getTimelinePostingById(id: Long): TimelinePosting

    @Throws(InterruptedException::class)
    fun getTimelinePostingByIdAsync(id: Long): TimelinePosting? {
        val latch = CountDownLatch(1)
        var result : TimelinePosting? = null
        thread {
            result = getTimelinePostingById(id)
            latch.countDown()
        }
        // The worker's countDown happens before await returns, so the value the worker wrote to
        // result is visible here.
        latch.await()
        return result
    }
}
