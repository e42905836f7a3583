/*
 * Reads and writes blogs through Room. A blog is read by id either as a one-shot value or as a
 * Flow, and is written as a BlogHeader with optional ContentObject entries or as a
 * BlogContentCrossReference link. The blocking wrappers hand each call to a new thread and wait on
 * a CountDownLatch, whose countDown/await pair also passes the worker's result to the caller.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.blog.Blog
import at.fenvaria.eventbert.data.blog.BlogContentCrossReference
import at.fenvaria.eventbert.data.blog.BlogHeader
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

// The *Async variants run the database call on a background thread and block the caller until it has finished.
@Dao
abstract class BlogDao {
    @Transaction
    @Query("SELECT * FROM blog WHERE id = :id")
    abstract fun getBlogById(id: Long): Blog

    /**
     * This is declared nullable although the wrapped query is not; null is only the holder's
     * starting value.
     */
    fun getBlogByIdAsync(id: Long): Blog? {
        val latch = CountDownLatch(1)
        var returnObject: Blog? = null
        thread {
            returnObject = getBlogById(id)
            latch.countDown()
        }
        latch.await()
        return returnObject
    }

    @Transaction
    @Query("SELECT * FROM blog WHERE id = :id")
    abstract fun getBlogFlowById(id: Long): Flow<Blog>

    /**
     * This returns the Flow directly, with no thread or latch; Room runs the query when the Flow
     * is collected and emits again when the table changes.
     */
    fun getBlogFlowByIdAsync(id: Long): Flow<Blog> {
        return getBlogFlowById(id)
    }

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(blogHeader: BlogHeader)

    /**
     * A null content list selects the header-only insert, while an empty list still goes through
     * the two-argument insert.
     */
    fun insertAsync(blogHeader: BlogHeader, content: List<ContentObject>?) {
        val latch = CountDownLatch(1)
        thread {
            if (content != null) {
                insert(blogHeader, content)
            } else {
                insert(blogHeader)
            }
            latch.countDown()
        }
        latch.await()
    }

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(blogHeader: BlogHeader, content: List<ContentObject>)

    @Transaction
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(blogContentCrossReference: BlogContentCrossReference)

    fun insertBlogContentRelationAsync(blogContentCrossReference: BlogContentCrossReference) {
        val latch = CountDownLatch(1)
        thread {
            insert(blogContentCrossReference)
            latch.countDown()
        }
        latch.await()
    }
}
