/*
 * Reads and writes timelines through Room without extending BaseDao: a Flow query to observe one
 * timeline, a one-shot read, and inserts for a header, a header with postings, and a posting cross
 * reference. The blocking wrappers run the work on a new thread and wait on a one-count latch.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import at.fenvaria.eventbert.data.timeline.Timeline
import at.fenvaria.eventbert.data.timeline.TimelineHeader
import at.fenvaria.eventbert.data.timeline.TimelinePosting
import at.fenvaria.eventbert.data.timeline.TimelinePostingCrossReference
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.Flow

@Dao
abstract class TimelineDao {

    @Transaction
    @Query("SELECT * FROM timeline WHERE id = :id")
    abstract fun getTimelineByIdAsFlow(id: Long): Flow<Timeline>


    @Transaction
    @Query("SELECT * FROM timeline WHERE id = :id")
    abstract fun getTimelineById(id: Long): Timeline?

    @Insert
    abstract fun insert(timelineHeader: TimelineHeader)

    @Insert
    abstract fun insert(timelineHeader: TimelineHeader, postings: List<TimelinePosting>)

    @Insert
    abstract fun insert(timelinePostingCrossReference: TimelinePostingCrossReference)

    fun getTimelineByIdAsync(id: Long): Timeline? {
        val countDownLatch = CountDownLatch(1)
        var timeline: Timeline? = null
        thread {
            timeline = getTimelineById(id)
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return timeline
    }

    /**
     * A null postings inserts only the header; an empty list goes through the two-argument insert
     * with no postings.
     */
    fun insertAsync(timelineHeader: TimelineHeader, postings: List<TimelinePosting>?) {
        val countDownLatch = CountDownLatch(1)
        var error: Throwable? = null
        thread {
            try {
                if (postings != null)
                    insert(timelineHeader, postings)
                else
                    insert(timelineHeader)
            } catch (e: Throwable) {
                error = e
            } finally {
                countDownLatch.countDown()
            }
        }
        countDownLatch.await()
        error?.let { throw it }
    }

    fun insertTimelinePostingRelationAsync(timelinePostingCrossReference: TimelinePostingCrossReference) {
        val countDownLatch = CountDownLatch(1)
        thread {
            insert(timelinePostingCrossReference)
            countDownLatch.countDown()
        }
        countDownLatch.await()
    }
}
