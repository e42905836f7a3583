/*
 * Reads choices by id or all at once, with the same blocking pattern: each Async wrapper starts a
 * thread for the Room query and waits on a latch, so it returns only after the query has run.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.Choice
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class ChoiceDao : BaseDao<Choice>() {
    @Query("SELECT * FROM `choice` WHERE cc_id = :id")
    abstract fun getChoiceById(id: Long): Choice

    @Query("SELECT * FROM `choice`")
    abstract fun getAllChoices(): List<Choice>

    fun getChoiceByIdAsync(id: Long): Choice {
        val latch = CountDownLatch(1)
        var choice: Choice? = null
        thread {
            choice = getChoiceById(id)
            latch.countDown()
        }
        latch.await()
        return choice!!
    }

    fun getAllChoicesAsync(): List<Choice> {
        val latch = CountDownLatch(1)
        // The empty list is only a starting value; the worker replaces it before the latch opens.
        var choices: List<Choice> = mutableListOf()
        thread {
            choices = getAllChoices()
            latch.countDown()
        }
        latch.await()
        return choices
    }

}
