/*
 * Reads estimationAnswer rows through Room, and pairs each query with a wrapper that starts a new
 * thread, runs the query there and blocks the caller on a CountDownLatch until the result is
 * assigned. The caller still gets the value back directly, as from an ordinary call.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.EstimationAnswer
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class EstimationAnswerDao: BaseDao<EstimationAnswer>(){
    @Query("SELECT * FROM estimationAnswer ORDER BY ID ASC")
    abstract fun getAllEstimationAnswers(): List<EstimationAnswer>

    fun getAllEstimationAnswersAsync(): List<EstimationAnswer> {
        val countDownLatch = CountDownLatch(1)
        // Starts as an empty list so the variable stays non-null, and the worker replaces it
        // before the latch opens.
        var estimationAnswers: List<EstimationAnswer> = ArrayList()
        thread {
            estimationAnswers = getAllEstimationAnswers()
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return estimationAnswers
    }

    /**
     * Load an estimation answer based on its ID
     */
    @Query("SELECT * FROM estimationAnswer WHERE id = :id")
    abstract fun getEstimationAnswerById(id: Long): EstimationAnswer

    fun getEstimationAnswerByIdAsync(id: Long): EstimationAnswer {
        val countDownLatch = CountDownLatch(1)
        var estimationAnswer: EstimationAnswer? = null
        thread {
            estimationAnswer = getEstimationAnswerById(id)
            countDownLatch.countDown()
        }
        countDownLatch.await()
        // !! turns a null result into a NullPointerException on the calling thread.
        return estimationAnswer!!
    }
}
