/*
 * Reads and writes timeline reactions through Room, either for one posting or all at once. The
 * blocking Async methods share one pattern: start a thread, run the Room call, count down a
 * one-count latch, and return what that thread stored once the caller's await ends. The Flow
 * methods instead return Room's Flow directly, which emits a new list whenever the table changes.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import at.fenvaria.eventbert.data.timeline.TimelineReaction
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import kotlinx.coroutines.flow.Flow

@Dao
abstract class TimelineReactionDao  {
    /**
     * A reaction whose key already exists replaces the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(timelineReaction: TimelineReaction)

    fun insertTimelineReactionAsync(timelineReaction: TimelineReaction) {
        val latch = CountDownLatch(1)
        thread {
            insert(timelineReaction)
            latch.countDown()
        }
        latch.await()
    }

    /**
     * Matches rows on the posting column, so a posting with no reactions yields an empty list.
     */
    @Query("SELECT * FROM timeline_reaction where posting = :postingId")
    abstract fun getReactionsForPosting(postingId: Long): List<TimelineReaction>

    @Query("SELECT * FROM timeline_reaction where posting = :postingId")
    abstract fun getReactionsForPostingAsFlow(postingId: Long): Flow<List<TimelineReaction>>

    fun getReactionsForPostingAsync(postingId: Long): List<TimelineReaction>  {
        val latch = CountDownLatch(1)
        // Starts as an empty list, which the query result replaces before the latch opens.
        var result : List<TimelineReaction> = ArrayList()
        thread {
            result = getReactionsForPosting(postingId)
            latch.countDown()
        }
        latch.await()
        return result
    }

    /**
     * Starts no thread of its own, because the returned Flow runs its query only when it is
     * collected.
     */
    fun getReactionsForPostingsAsFlowAsync(postingId: Long): Flow<List<TimelineReaction>> {
        return getReactionsForPostingAsFlow(postingId)
    }

    @Query("SELECT * FROM timeline_reaction")
    abstract fun getAllTimelineReactionsAsFlow(): Flow<List<TimelineReaction>>

    @Query("SELECT * FROM timeline_reaction")
    abstract fun getAllTimelineReactions(): List<TimelineReaction>

    @Throws(InterruptedException::class)
    fun getAllTimelineReactionsAsync(): List<TimelineReaction>  {
        val latch = CountDownLatch(1)
        var result : List<TimelineReaction> = ArrayList()
        thread {
            result = getAllTimelineReactions()
            latch.countDown()
        }
        latch.await()
        return result
    }

    fun getAllTimelineReactionsAsFlowAsync(): Flow<List<TimelineReaction>> {
        return getAllTimelineReactionsAsFlow()
    }
}
