/*
 * Room data access for menu items and the link rows that tie them to content, quizzes, calendars,
 * collections and blogs. Each abstract method is a Room insert, query or delete, and each ...Async
 * wrapper runs its abstract counterpart on a fresh thread while the caller waits on a
 * CountDownLatch. The work therefore leaves the calling thread, but the call still returns only
 * after it is done. Query results come back through a local variable that is written on the worker
 * thread and read after the wait.
 */
package at.fenvaria.eventbert.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.menuitem.MenuItem
import at.fenvaria.eventbert.data.menuitem.MenuItemBlogCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemCalendarCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemCollectionCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemContentCrossReference
import at.fenvaria.eventbert.data.menuitem.MenuItemHeader
import at.fenvaria.eventbert.data.menuitem.MenuItemQuizCrossReference
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@Dao
abstract class MenuItemDao {

    /**
     * With IGNORE, a header whose key already exists leaves the stored row untouched, so calling
     * this again never updates an existing header.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    @Transaction
    abstract fun insert(menuItemHeader: MenuItemHeader)

    /**
     * With REPLACE, a link row with the same key as an existing one overwrites it instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun insertMenuItemContentRelation(menuItemContentCrossReference: MenuItemContentCrossReference)
    /**
     * Spawns one thread per call and blocks in await until that thread has counted down after the
     * insert.
     */
    fun insertMenuItemContentRelationAsync(menuItemContentCrossReference: MenuItemContentCrossReference) {
        val latch = CountDownLatch(1);
        thread {
            insertMenuItemContentRelation(menuItemContentCrossReference)
            latch.countDown()
        }
        latch.await()
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun insertMenuItemQuizRelation(menuItemQuizCrossReference: MenuItemQuizCrossReference)
    fun insertMenuItemQuizRelationAsync(menuItemQuizCrossReference: MenuItemQuizCrossReference) {
        val latch = CountDownLatch(1);
        thread {
            insertMenuItemQuizRelation(menuItemQuizCrossReference)
            latch.countDown()
        }
        latch.await()
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun insertMenuItemCalendarRelation(menuItemCalendarCrossReference: MenuItemCalendarCrossReference)
    fun insertMenuItemCalendarRelationAsync(menuItemCalendarCrossReference: MenuItemCalendarCrossReference) {
        val latch = CountDownLatch(1);
        thread {
            insertMenuItemCalendarRelation(menuItemCalendarCrossReference)
            latch.countDown()
        }
        latch.await()
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun insertMenuItemCollectionRelation(menuItemCollectionCrossReference: MenuItemCollectionCrossReference)
    fun insertMenuItemCollectionRelationAsync(menuItemCollectionCrossReference: MenuItemCollectionCrossReference) {
        val latch = CountDownLatch(1);
        thread {
            insertMenuItemCollectionRelation(menuItemCollectionCrossReference)
            latch.countDown()
        }
        latch.await()
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun insertMenuItemBlogRelation(menuItemBlogCrossReference: MenuItemBlogCrossReference)
    fun insertMenuItemBlogRelationAsync(menuItemBlogCrossReference: MenuItemBlogCrossReference) {
        val latch = CountDownLatch(1);
        thread {
            insertMenuItemBlogRelation(menuItemBlogCrossReference)
            latch.countDown()
        }
        latch.await()
    }

    /**
     * Room writes the header and every list element in one transaction, and REPLACE overwrites
     * rows with matching keys, unlike the header-only insert above.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun insert(menuItemHeader: MenuItemHeader, content: ArrayList<ContentObject>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun insert(menuItemHeader: MenuItemHeader, content: ArrayList<ContentObject>, quiz: ArrayList<Quiz>)

    /**
     * The parameters are in the opposite order because (MenuItemHeader, ArrayList<Quiz>) would
     * erase to the same JVM signature as the two-argument content overload.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    abstract fun insert(quiz: ArrayList<Quiz>, menuItemHeader: MenuItemHeader)

    /**
     * Null and empty lists are treated alike and choose the overload, and only the header-only
     * path uses IGNORE, so an existing header is updated only when at least one list has items.
     */
    fun insertAsync(menuItemHeader: MenuItemHeader, content: ArrayList<ContentObject>?, quiz: ArrayList<Quiz>?) {
        val latch = CountDownLatch(1);

        thread {
            // Example: content is empty and quiz holds two items, so the first test fails and the
            // second picks insert(quiz, header). The quiz!! there cannot fail, because the first
            // branch already took the case where both lists are empty.
            if ((content == null || content.isEmpty()) && (quiz == null || quiz.isEmpty())) {
                insert(menuItemHeader)
            } else if (content == null || content.isEmpty()) {
                insert(quiz!!, menuItemHeader)
            } else if (quiz == null || quiz.isEmpty()) {
                insert(menuItemHeader, content)
            } else {
                insert(menuItemHeader, content, quiz)
            }
            latch.countDown()
        }
        latch.await()
    }

    @Transaction
    @Query("SELECT * FROM menuItem")
    abstract fun getAllMenuItems(): List<MenuItem>

    fun getAllMenuItemsAsync(): List<MenuItem> {
        val latch = CountDownLatch(1);
        // The starting empty list is replaced on the worker thread. The countDown/await pair makes
        // that write visible to the caller before return.
        var menuItemList: List<MenuItem> = ArrayList()

        thread {
            menuItemList = getAllMenuItems()
            latch.countDown();
        }
        latch.await();

        return menuItemList
    }

    /**
     * Only rows with deleted = 0 are returned, whereas getAllMenuItems also includes rows with any
     * other deleted value.
     */
    @Transaction
    @Query("SELECT * FROM menuItem WHERE deleted = 0")
    abstract fun getAllNonDeletedMenuItems(): List<MenuItem>

    fun getAllNonDeletedMenuItemsAsync(): List<MenuItem> {
        val latch = CountDownLatch(1);
        var menuItemList: List<MenuItem> = ArrayList()

        thread {
            menuItemList = getAllNonDeletedMenuItems()
            latch.countDown();
        }
        latch.await();

        return menuItemList
    }

    @Transaction
    @Query("SELECT * FROM menuItem WHERE id = :id")
    abstract fun getMenuItemById(id: Long): MenuItem

    fun getMenuItemByIdAsync(id: Long): MenuItem {
        val latch = CountDownLatch(1);
        // Assigned on the worker thread before countDown, so it is set by the time await returns
        // and the !! below is reached.
        var menuItem: MenuItem? = null

        thread {
            menuItem = getMenuItemById(id)
            latch.countDown();
        }
        latch.await();

        return menuItem!!
    }

    /**
     * Reads only the link table and returns an empty list when the menu item has no calendar
     * links.
     */
    @Query("SELECT calendarId FROM menuItemCalendarCrossReference WHERE menuItemId = :id")
    abstract fun getCalendarIdsForMenuItem(id: Long): List<Long>

    @Query("SELECT collectionId FROM menuItemCollectionCrossReference WHERE menuItemId = :id")
    abstract fun getCollectionIdsForMenuItem(id: Long): List<Long>

    @Query("SELECT blogId FROM menuItemBlogCrossReference WHERE menuItemId = :id")
    abstract fun getBlogIdsForMenuItem(id: Long): List<Long>

    /**
     * This statement removes every row from menuItem and by itself does not touch the
     * cross-reference tables.
     */
    @Query("DELETE FROM menuItem")
    abstract fun deleteAllMenuItems()

    fun deleteAllMenuItemsAsync() {
        val latch = CountDownLatch(1)

        thread {
            deleteAllMenuItems()
            latch.countDown()
        }
        latch.await()
    }

    /**
     * Matches on contentId rather than menuItemId, so it unlinks that content from every menu item
     * at once.
     */
    @Query("DELETE FROM menuItemContentCrossReference WHERE contentId = :id")
    abstract fun deleteMenuItemContentRelation(id: Long)

    /**
     * Blocks the caller until the worker thread has run the delete.
     */
    fun deleteMenuItemContentRelationAsync(id: Long) {
        val latch = CountDownLatch(1)

        thread {
            deleteMenuItemContentRelation(id)
            latch.countDown()
        }
        latch.await()
    }
}
