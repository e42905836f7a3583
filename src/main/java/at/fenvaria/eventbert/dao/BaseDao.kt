/*
 * Generic Room insert, delete and update for any entity type, with insertAsync running the insert
 * on a worker thread while the caller waits.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Update
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

abstract class BaseDao<T> {

    @Insert
    abstract fun insert(type: T): Long

    @Delete
    abstract fun delete(type: T)

    @Update
    abstract fun update(type: T)

    /**
     * Returns the row id from insert. Any Throwable on the worker is captured and rethrown on the
     * calling thread once the latch opens, so failures reach the caller.
     */
    fun insertAsync(type: T): Long {
        var ret: Long = 0
        var error: Throwable? = null

        val latch = CountDownLatch(1)
        thread {
            try {
                ret = insert(type)
            } catch (e: Throwable) {
                error = e
            } finally {
                latch.countDown()
            }
        }

        latch.await()
        error?.let { throw it }
        return ret
    }
}
