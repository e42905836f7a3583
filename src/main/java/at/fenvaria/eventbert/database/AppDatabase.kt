/*
 * Declares the app's Room database as an abstract RoomDatabase subclass: each abstract method
 * hands out one DAO, and the Converters type converters are attached so that entities can hold
 * dates, enums and JSON-encoded lists. Callers get a database instance and then reach every table
 * only through these accessor methods.
 */
package at.fenvaria.eventbert.database

import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import at.fenvaria.eventbert.apiclient.ChallengeBeaconRegionDao
import at.fenvaria.eventbert.apiclient.RoomBeaconRegionDao
import at.fenvaria.eventbert.dao.AgendaItemDao
import at.fenvaria.eventbert.dao.AgendaItemRoomDao
import at.fenvaria.eventbert.dao.BeaconRegionDao
import at.fenvaria.eventbert.dao.BlogDao
import at.fenvaria.eventbert.dao.CalendarDao
import at.fenvaria.eventbert.dao.CalendarEventDao
import at.fenvaria.eventbert.dao.CollectionDao
import at.fenvaria.eventbert.dao.ContentObjectDao
import at.fenvaria.eventbert.dao.MapViewItemDao
import at.fenvaria.eventbert.dao.MarketPlaceDao
import at.fenvaria.eventbert.dao.MenuItemDao
import at.fenvaria.eventbert.dao.NotificationDao
import at.fenvaria.eventbert.dao.QuizDao
import at.fenvaria.eventbert.dao.StylingDao
import at.fenvaria.eventbert.dao.TimelineDao
import at.fenvaria.eventbert.dao.TimelinePostingDao
import at.fenvaria.eventbert.dao.TimelineReactionDao

/**
 * Registers every converter method of Converters for this database, so any DAO or entity here can
 * use those type mappings.
 */
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase(){
    abstract fun contentObjectDao(): ContentObjectDao
    abstract fun roomDao(): AgendaItemRoomDao
    abstract fun menuItemDao(): MenuItemDao
    /**
     * There are three separate beacon region DAOs: this one, challengeBeaconRegionDao and
     * roomBeaconRegionDao; the last two come from the apiclient package.
     */
    abstract fun beaconRegionDao(): BeaconRegionDao
    abstract fun quizDao(): QuizDao
    abstract fun blogDao(): BlogDao
    abstract fun collectionDao(): CollectionDao
    abstract fun notificationDao(): NotificationDao
    abstract fun agendaItemDao(): AgendaItemDao
    abstract fun marketPlaceDao(): MarketPlaceDao
    abstract fun timelineDao(): TimelineDao
    abstract fun timelinePostingDao(): TimelinePostingDao
    abstract fun timelineReactionDao(): TimelineReactionDao
    abstract fun challengeBeaconRegionDao(): ChallengeBeaconRegionDao
    abstract fun roomBeaconRegionDao(): RoomBeaconRegionDao
    abstract fun calendarDao(): CalendarDao
    abstract fun stylingDao(): StylingDao
    abstract fun mapViewItemDao(): MapViewItemDao
    abstract fun calendarEventDao(): CalendarEventDao
}
