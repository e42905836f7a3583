/*
 * Reads challenges through Room, by id or all at once, on top of BaseDao. Each Async wrapper runs
 * the query on a new thread and waits on a latch, so the caller blocks until the result is set.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.Challenge
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class ChallengeDao : BaseDao<Challenge>() {
    @Query("SELECT * FROM challenge WHERE ch_id = :id")
    abstract fun getChallengeById(id: Long): Challenge

    @Query("SELECT * FROM challenge")
    abstract fun getAllChallenges(): List<Challenge>

    fun getChallengeByIdAsync(id: Long): Challenge {
        val latch = CountDownLatch(1)
        var challenge: Challenge? = null
        thread {
            challenge = getChallengeById(id)
            latch.countDown()
        }
        latch.await()
        // The !! throws NullPointerException if the worker never assigned a result.
        return challenge!!
    }

    fun getAllChallengesAsync(): List<Challenge> {
        val latch = CountDownLatch(1)
        var challenges: List<Challenge> = mutableListOf()
        thread {
            challenges = getAllChallenges()
            latch.countDown()
        }
        latch.await()
        return challenges
    }

}
