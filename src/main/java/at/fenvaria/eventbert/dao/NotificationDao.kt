/*
 * Room-generated reads and deletes on the notification table, each paired with a wrapper that runs
 * the query on a newly started thread while the caller blocks on a one-count latch until that
 * thread counts down.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Query
import at.fenvaria.eventbert.data.Notification
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class NotificationDao : BaseDao<Notification>() {

    @Query("SELECT * FROM notification")
    abstract fun getAllNotifications(): List<Notification>

    /**
     * If several rows share an id, the row with the largest timestamp is returned; with no match
     * Room returns null.
     */
    @Query("SELECT * FROM notification WHERE id = :id ORDER BY timestamp DESC LIMIT 1")
    abstract fun getNotificationById(id: Long): Notification?

    @Query("DELETE FROM notification")
    abstract fun deleteAllNotifications()

    @Query("DELETE FROM notification WHERE id = :id")
    abstract fun deleteNotificationById(id: Long)

    /**
     * Blocking despite the name: the list is returned only after the worker thread has finished
     * the query.
     */
    fun getAllNotificationsAsync(): List<Notification> {
        val countDownLatch = CountDownLatch(1)
        var notifications = listOf<Notification>()
        thread {
            notifications = getAllNotifications()
            countDownLatch.countDown()
        }
        // Waits for the worker's countDown, and that countDown happens before await returns, so
        // the worker's assignment to notifications is visible here.
        countDownLatch.await()
        return notifications
    }

    fun getNotificationByIdAsync(id: Long): Notification? {
        val countDownLatch = CountDownLatch(1)
        var notification: Notification? = null
        thread {
            notification = getNotificationById(id)
            countDownLatch.countDown()
        }
        countDownLatch.await()
        return notification
    }

    fun deleteNotificationByIdAsync(id: Long) {
        val countDownLatch = CountDownLatch(1)
        thread {
            deleteNotificationById(id)
            countDownLatch.countDown()
        }
        countDownLatch.await()
    }

    fun deleteAllNotificationsAsync() {
        val countDownLatch = CountDownLatch(1)
        thread {
            deleteAllNotifications()
            countDownLatch.countDown()
        }
        countDownLatch.await()
    }
}
