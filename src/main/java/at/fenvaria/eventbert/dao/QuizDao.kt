/*
 * Room queries on the quiz table, with wrappers that run each one on a new thread and block the
 * caller on a latch until the result is stored.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.Quiz
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class QuizDao: BaseDao<Quiz>() {
    @Query("SELECT * FROM quiz")
    abstract fun getAllQuiz(): List<Quiz>

    /**
     * Room returns null when no quiz has the id.
     */
    @Query("SELECT * FROM quiz WHERE id = :id")
    abstract fun getQuizById(id: Long): Quiz?

    fun getAllQuizAsync(): List<Quiz> {
        val countDownLatch = CountDownLatch(1)
        var quiz = listOf<Quiz>()
        thread {
            quiz = getAllQuiz()
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return quiz
    }

    fun getQuizByIdAsync(id: Long): Quiz? {
        val countDownLatch = CountDownLatch(1)
        var quiz: Quiz? = null
        thread {
            quiz = getQuizById(id)
            countDownLatch.countDown()
        }
        // Once await returns, the value the worker assigned to quiz is visible here.
        countDownLatch.await()
        return quiz
    }
}
