/*
 * Holds a menu item's header together with its contents, quizzes, collections, blog ids and
 * calendar ids, and counts how many of each are not marked deleted. Contents, quizzes and
 * collections are judged by their own deleted flags. Blog and calendar ids are looked up one by
 * one through DatabaseHandler.DB. The map view and agenda counts do not use this item's fields at
 * all and query whole tables instead.
 */
package at.fenvaria.eventbert.data.menuitem

import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import androidx.room.Junction
import androidx.room.PrimaryKey
import androidx.room.Relation
import at.fenvaria.eventbert.data.Collection
import at.fenvaria.eventbert.data.ContentObject
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.database.DatabaseHandler

@Entity(tableName = "menuitem",
    indices = [Index(value = ["id"], unique = true)])
class MenuItem(
    @Embedded
    var menuItemHeader: MenuItemHeader,

    @Relation(parentColumn = "id",
        entityColumn = "content_id",
        associateBy = Junction(MenuItemContentCrossReference::class))
    @Ignore
    var content: List<ContentObject>?,

    @Relation(parentColumn = "id", entityColumn = "quiz_id", associateBy = Junction(
        MenuItemQuizCrossReference::class))
    @Ignore
    var quiz: List<Quiz>?,

    @PrimaryKey
    @ColumnInfo(name = "collection_ids")
    var collection: ArrayList<Collection>?,
    @PrimaryKey
    @ColumnInfo(name = "blog_ids")
    var blog: ArrayList<Long>?,

    @PrimaryKey
    @ColumnInfo(name = "calendar_ids")
    var calendar: ArrayList<Long>?

) {
    /**
     * Builds the header through its short constructor, so the id and time_line are both -1, and
     * passes null for content and quiz.
     */
    constructor(title: String, icon: String, type: String, seqnbr: Int) : this(MenuItemHeader(title, icon, type, seqnbr), null, null )
    /**
     * Collection, blog and calendar stay null here, so their counters return 0 for items built
     * this way.
     */
    constructor(menuItemHeader: MenuItemHeader, content: List<ContentObject>?, quiz: List<Quiz>?) : this(
        menuItemHeader, content, quiz, null, null, null
    )


    companion object {
        // These are the values used for the header's quiz_position; the short header constructor
        // stores QuizPositionTop.
        const val QuizPositionHidden = "hide"
        const val QuizPositionTop = "top"
        const val QuizPositionBottom = "bottom"

    }

    /**
     * A null list and an empty list both give 0; otherwise entries with deleted false are counted,
     * e.g. three contents with one deleted give 2.
     */
    fun getNumberOfUndeletedContents(): Int {
        if(content.isNullOrEmpty())
            return 0
        else {
            return content!!.count { !it.deleted }
        }
    }

    fun getNumberOfUndeletedQuiz(): Int {
        if(quiz.isNullOrEmpty()) {
            return 0
        }
        else {
            return quiz!!.count { !it.deleted }
        }
    }

    fun getNumberOfUndeletedCollections(): Int {
        if(collection.isNullOrEmpty())
            return 0
        else {
            // A collection's deleted flag is read from its header rather than from the collection
            // itself.
            return collection!!.count { !it.collectionHeader.deleted }
        }
    }

    // Blogs that cannot be found in the database are counted as undeleted.
    fun getNumberOfUndeletedBlog(): Int {
        if(blog.isNullOrEmpty()) {
            return 0
        }
        else {
            // Each id costs one database lookup; if no blog is found, the elvis operator yields
            // false, so that id still counts.
            return blog!!.count { !(DatabaseHandler.DB.blogDao().getBlogByIdAsync(
                it
            )?.blogHeader?.deleted ?: false) }
        }
    }

    // Calendars that cannot be found in the database are counted as undeleted.
    fun getNumberOfUndeletedCalendar(): Int {
        if(calendar.isNullOrEmpty()) {
            return 0
        }
        else {
            // Same lookup pattern as blogs, one query per id, with a missing calendar counted as
            // undeleted.
            return calendar!!.count { !(DatabaseHandler.DB.calendarDao().getCalendarByIdAsync(
                it
            )?.calendarHeader?.deleted ?: false) }
        }
    }

    /**
     * Counts every non-deleted map view item in the database, not only those linked to this menu
     * item, so every MenuItem returns the same number.
     */
    fun getNumberOfUndeletedMapViewItems(): Int {
        var mapViewItems = DatabaseHandler.DB.mapViewItemDao().getAllNonDeletedMapViewItemsAsync()
        return mapViewItems.size
    }

    /**
     * Like the map view count, this covers all non-deleted agenda items regardless of which menu
     * item is asking.
     */
    fun getNumberOfUndeletedAgendaItems(): Int {
        var agendaItems = DatabaseHandler.DB.agendaItemDao().getAllNonDeletedAgendaItemsAsync()
        return agendaItems.size
    }

    /**
     * -1 is what the short header constructor stores, so a header built that way reports no
     * timeline item.
     */
    fun hasTimelineItem(): Boolean {
        return menuItemHeader.time_line != -1L
    }

}
