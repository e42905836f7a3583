/*
 * Room queries for answers, with insert, update and delete inherited from BaseDao, plus wrappers
 * that run each query on a new thread and block the caller until the result is ready.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.Answer
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class AnswerDao : BaseDao<Answer>() {
    @Query("SELECT * FROM answer WHERE id=:id")
    abstract fun getAnswerById(id: Long): Answer?

    @Query("SELECT * FROM answer")
    abstract fun getAllAnswers(): List<Answer>

    @Throws(InterruptedException::class)
    fun getAllAnswersAsync(): List<Answer> {
        // The worker's query result replaces this before the latch releases the caller.
        var allAnswers: List<Answer> = ArrayList()
        val latch = CountDownLatch(1)
        thread {
            allAnswers = getAllAnswers()
            latch.countDown()
        }

        latch.await()
        return allAnswers
    }

    @Throws(InterruptedException::class)
    fun getAnswerByIdAsync(id: Long): Answer {
        var answer: Answer? = null
        val latch = CountDownLatch(1)
        thread {
            answer = getAnswerById(id)
            latch.countDown()
        }

        latch.await()
        // Throws NullPointerException when no answer row has this id.
        return answer!!
    }
}
