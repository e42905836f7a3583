/*
 * Reads contentObject rows through Room and wraps each query in a blocking method that runs it on
 * a new thread while the caller waits on a CountDownLatch, so the query never runs on the calling
 * thread.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.ContentObject
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class ContentObjectDao: BaseDao<ContentObject>(){
    @Query("SELECT * FROM contentObject ORDER BY ID ASC")
    abstract fun getAllContents(): List<ContentObject>

    fun getAllContentsAsync(): List<ContentObject> {
        // With a count of one, the worker's single countDown releases await, which also makes the
        // worker's write to the captured variable visible here.
        val countDownLatch = CountDownLatch(1)
        var contentObjects: List<ContentObject> = ArrayList()
        thread {
            contentObjects = getAllContents()
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return contentObjects
    }

    /**
     * Load a contentitem based on its ID
     */
    @Query("SELECT * FROM contentObject WHERE id = :id")
    abstract fun getContentById(id: Long): ContentObject

    fun getContentByIdAsync(id: Long): ContentObject {
        val countDownLatch = CountDownLatch(1)
        var contentObject: ContentObject? = null
        thread {
            contentObject = getContentById(id)
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return contentObject!!
    }
}
