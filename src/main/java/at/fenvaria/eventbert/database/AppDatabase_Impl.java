/*
 * Defines the app's SQLite schema of 41 entity tables plus room_master_table, creates or drops
 * those tables, checks an opened file against the expected layout, and hands out one lazily built
 * DAO for each DAO interface. createOpenHelper attaches a RoomOpenHelper delegate to the platform
 * open helper, so table creation, destructive rebuilds, migration hooks, schema validation and
 * per-open setup all run while the file is being opened. onOpen stores the open connection, turns
 * on foreign-key enforcement and starts the invalidation tracker, whose table list comes from
 * createInvalidationTracker. clearAllTables empties every entity table in one transaction, and
 * each DAO getter passes this same instance to its DAO as the database handle.
 */
package at.fenvaria.eventbert.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import at.fenvaria.eventbert.apiclient.ChallengeBeaconRegionDao;
import at.fenvaria.eventbert.apiclient.ChallengeBeaconRegionDao_Impl;
import at.fenvaria.eventbert.apiclient.RoomBeaconRegionDao;
import at.fenvaria.eventbert.apiclient.RoomBeaconRegionDao_Impl;
import at.fenvaria.eventbert.dao.AgendaItemDao;
import at.fenvaria.eventbert.dao.AgendaItemDao_Impl;
import at.fenvaria.eventbert.dao.AgendaItemRoomDao;
import at.fenvaria.eventbert.dao.AgendaItemRoomDao_Impl;
import at.fenvaria.eventbert.dao.BeaconRegionDao;
import at.fenvaria.eventbert.dao.BeaconRegionDao_Impl;
import at.fenvaria.eventbert.dao.BlogDao;
import at.fenvaria.eventbert.dao.BlogDao_Impl;
import at.fenvaria.eventbert.dao.CalendarDao;
import at.fenvaria.eventbert.dao.CalendarDao_Impl;
import at.fenvaria.eventbert.dao.CalendarEventDao;
import at.fenvaria.eventbert.dao.CalendarEventDao_Impl;
import at.fenvaria.eventbert.dao.CollectionDao;
import at.fenvaria.eventbert.dao.CollectionDao_Impl;
import at.fenvaria.eventbert.dao.ContentObjectDao;
import at.fenvaria.eventbert.dao.ContentObjectDao_Impl;
import at.fenvaria.eventbert.dao.MapViewItemDao;
import at.fenvaria.eventbert.dao.MapViewItemDao_Impl;
import at.fenvaria.eventbert.dao.MarketPlaceDao;
import at.fenvaria.eventbert.dao.MarketPlaceDao_Impl;
import at.fenvaria.eventbert.dao.MenuItemDao;
import at.fenvaria.eventbert.dao.MenuItemDao_Impl;
import at.fenvaria.eventbert.dao.NotificationDao;
import at.fenvaria.eventbert.dao.NotificationDao_Impl;
import at.fenvaria.eventbert.dao.QuizDao;
import at.fenvaria.eventbert.dao.QuizDao_Impl;
import at.fenvaria.eventbert.dao.StylingDao;
import at.fenvaria.eventbert.dao.StylingDao_Impl;
import at.fenvaria.eventbert.dao.TimelineDao;
import at.fenvaria.eventbert.dao.TimelineDao_Impl;
import at.fenvaria.eventbert.dao.TimelinePostingDao;
import at.fenvaria.eventbert.dao.TimelinePostingDao_Impl;
import at.fenvaria.eventbert.dao.TimelineReactionDao;
import at.fenvaria.eventbert.dao.TimelineReactionDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Concrete database class for AppDatabase. It supplies the open helper, the invalidation tracker,
 * converter and migration metadata, and the DAO instances. Unchecked and deprecation warnings are
 * suppressed for the whole class, so anything added here is silenced too.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Lazily created AgendaItemDao shared by all callers of agendaItemDao(), null until the first
  // call. volatile makes the unlocked null check in the getter return an instance only once its
  // construction is fully visible to the reading thread.
  private volatile AgendaItemDao _agendaItemDao;

  // Cache for mapViewItemDao(). It follows the same lazy, once-per-database pattern as the other
  // DAO fields, so every caller receives the same MapViewItemDao_Impl bound to this database.
  private volatile MapViewItemDao _mapViewItemDao;

  // Holds the MenuItemDao built by menuItemDao() on first use. It is written only inside the
  // synchronized block and read without a lock on the fast path.
  private volatile MenuItemDao _menuItemDao;

  // ContentObjectDao cache. Null means contentObjectDao() has not run yet, and nothing in this
  // class sets it back to null afterwards.
  private volatile ContentObjectDao _contentObjectDao;

  // Backs roomDao(), whose name does not follow this field's name. It holds the
  // AgendaItemRoomDao_Impl built on first request.
  private volatile AgendaItemRoomDao _agendaItemRoomDao;

  // StylingDao cache filled by stylingDao(). It is volatile for the same double-checked locking
  // used by its sibling fields.
  private volatile StylingDao _stylingDao;

  // QuizDao instance that quizDao() creates at most once per database object, because the creation
  // runs under the lock after a second null check.
  private volatile QuizDao _quizDao;

  // BeaconRegionDao cache for beaconRegionDao(). The room and challenge beacon DAOs are cached in
  // their own separate fields.
  private volatile BeaconRegionDao _beaconRegionDao;

  // CollectionDao cache, set lazily by collectionDao() and then returned unchanged.
  private volatile CollectionDao _collectionDao;

  // RoomBeaconRegionDao cache. Its interface and implementation are imported from the apiclient
  // package, unlike most DAOs here, but it is created and cached the same way.
  private volatile RoomBeaconRegionDao _roomBeaconRegionDao;

  // ChallengeBeaconRegionDao cache, also imported from the apiclient package, filled on the first
  // challengeBeaconRegionDao() call.
  private volatile ChallengeBeaconRegionDao _challengeBeaconRegionDao;

  // BlogDao cache for blogDao(). It stays null until that getter first runs.
  private volatile BlogDao _blogDao;

  // NotificationDao cache for notificationDao(). It is shared by every caller once created.
  private volatile NotificationDao _notificationDao;

  // CalendarDao cache for calendarDao(). It is kept separate from the calendar event DAO field
  // below.
  private volatile CalendarDao _calendarDao;

  // CalendarEventDao cache for calendarEventDao().
  private volatile CalendarEventDao _calendarEventDao;

  // MarketPlaceDao cache for marketPlaceDao().
  private volatile MarketPlaceDao _marketPlaceDao;

  // TimelineDao cache for timelineDao(). Postings and reactions have their own DAO fields.
  private volatile TimelineDao _timelineDao;

  // TimelinePostingDao cache for timelinePostingDao().
  private volatile TimelinePostingDao _timelinePostingDao;

  // TimelineReactionDao cache for timelineReactionDao(), the last of the nineteen lazily built
  // DAOs.
  private volatile TimelineReactionDao _timelineReactionDao;

  // Called by RoomDatabase with the builder's configuration. The helper it returns opens the file
  // only when a database is first requested, and at that point every lifecycle step below runs
  // through the RoomOpenHelper callback attached here.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate(39) sets the schema version. A file stored at a lower version goes through the
    // configuration's migrations, or through dropAllTables and createAllTables when destructive
    // fallback applies, and then onValidateSchema checks the result before the database is handed
    // out.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(39) {
      // Runs when the file has no schema yet, and again right after dropAllTables during a
      // destructive rebuild. Every statement uses IF NOT EXISTS, so a table that already exists is
      // left alone instead of raising an error. The table order does not matter for REFERENCES
      // clauses, because SQLite checks foreign keys when rows are written, not when a table is
      // created.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Menu entries keyed by menuItemId without AUTOINCREMENT, so inserting an id that is
        // already present conflicts on the primary key. title and type are NOT NULL text, and
        // seqnbr, time_line, deleted and disable_pull_to_refresh are NOT NULL integers. icon, url,
        // headerImg, quiz_position and both publish dates may be null. onValidateSchema must
        // describe the same 13 columns with the same nullability.
        db.execSQL("CREATE TABLE IF NOT EXISTS `menuitem_header` (`menuItemId` INTEGER NOT NULL, `title` TEXT NOT NULL, `icon` TEXT, `seqnbr` INTEGER NOT NULL, `type` TEXT NOT NULL, `url` TEXT, `time_line` INTEGER NOT NULL, `headerImg` TEXT, `deleted` INTEGER NOT NULL, `quiz_position` TEXT, `publishDate` TEXT, `unpublishDate` TEXT, `disable_pull_to_refresh` INTEGER NOT NULL, PRIMARY KEY(`menuItemId`))");
        // Link between menu items and blogs. The composite key admits each pair once: inserting
        // (3, 7) twice conflicts, while (3, 8) is a new row. No foreign keys are declared, so a
        // pair may name a menu item or blog that has no row, and deleting either parent leaves the
        // pair in place.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MenuItemBlogCrossReference` (`menuItemId` INTEGER NOT NULL, `blogId` INTEGER NOT NULL, PRIMARY KEY(`menuItemId`, `blogId`))");
        // The primary-key index already serves lookups that start from menuItemId. This reversed,
        // non-unique index lets a query start from blogId, such as all menu items of blog 7,
        // without scanning the whole table. Its name and column order must match the Index entry
        // in onValidateSchema.
        db.execSQL("CREATE INDEX IF NOT EXISTS `menuItemBlogCrossRefIndex` ON `MenuItemBlogCrossReference` (`blogId`, `menuItemId`)");
        // Link between menu items and calendars, keyed by the (menuItemId, calendarId) pair. Like
        // the blog link it declares no foreign keys, so dangling ids are accepted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MenuItemCalendarCrossReference` (`menuItemId` INTEGER NOT NULL, `calendarId` INTEGER NOT NULL, PRIMARY KEY(`menuItemId`, `calendarId`))");
        // Reversed index for lookups by calendarId. A query from the menu-item side is served by
        // the primary key instead.
        db.execSQL("CREATE INDEX IF NOT EXISTS `menuItemCalendarCrossRefIndex` ON `MenuItemCalendarCrossReference` (`calendarId`, `menuItemId`)");
        // Link between menu items and collections, with the same composite key and no foreign
        // keys. The same collection may appear under many menu items, and the same menu item under
        // many collections.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MenuItemCollectionCrossReference` (`menuItemId` INTEGER NOT NULL, `collectionId` INTEGER NOT NULL, PRIMARY KEY(`menuItemId`, `collectionId`))");
        // Index starting with collectionId so that reverse lookups from a collection to its menu
        // items do not scan the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `menuItemCollectionCrossRefIndex` ON `MenuItemCollectionCrossReference` (`collectionId`, `menuItemId`)");
        // Unlike the blog, calendar and collection links, this table declares foreign keys, which
        // SQLite enforces once onOpen has turned them on. A pair can be inserted only after both
        // the menuitem_header row and the content row exist. With NO ACTION, deleting a referenced
        // menu item or content row fails while a link row still points at it, unless the checks
        // are deferred as clearAllTables does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MenuItemContentCrossReference` (`menuItemId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, PRIMARY KEY(`menuItemId`, `contentId`), FOREIGN KEY(`menuItemId`) REFERENCES `menuitem_header`(`menuItemId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`contentId`) REFERENCES `content`(`contentId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Reversed index on the content link so that all menu items for one contentId are found by
        // index. SQLite does not create an index on a child key by itself.
        db.execSQL("CREATE INDEX IF NOT EXISTS `menuItemContentCrossRefIndex` ON `MenuItemContentCrossReference` (`contentId`, `menuItemId`)");
        // Menu item to quiz link. Both sides are enforced foreign keys into menuitem_header and
        // quiz, so the parents must be written before the link and removed only after it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MenuItemQuizCrossReference` (`menuItemId` INTEGER NOT NULL, `quizId` INTEGER NOT NULL, PRIMARY KEY(`menuItemId`, `quizId`), FOREIGN KEY(`menuItemId`) REFERENCES `menuitem_header`(`menuItemId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`quizId`) REFERENCES `quiz`(`quizId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Index starting with quizId, for finding the menu items that point to a given quiz.
        db.execSQL("CREATE INDEX IF NOT EXISTS `menuItemQuizCrossRefIndex` ON `MenuItemQuizCrossReference` (`quizId`, `menuItemId`)");
        // Styling rows keyed by id. Colours are stored as TEXT and sizes as INTEGER. 15 of the 24
        // columns are NOT NULL and must be supplied on every insert. The splash, settings-button,
        // status-bar, onboarding, pin-colour and eventApp columns accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `styling` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `navBarTintColor` TEXT NOT NULL, `navBarBackgroundColor` TEXT NOT NULL, `navBarTitleColor` TEXT NOT NULL, `navBarTitleFontSize` INTEGER NOT NULL, `tabBarTintColor` TEXT NOT NULL, `tabBarBackgroundColor` TEXT NOT NULL, `tabBarBarTintColor` TEXT NOT NULL, `tabBarItemTextColor` TEXT NOT NULL, `tabBarItemFontSize` INTEGER NOT NULL, `agendaEventTextColor` TEXT NOT NULL, `agendaEventTextSize` INTEGER NOT NULL, `agendaHourHeight` INTEGER NOT NULL, `splashScreenBackgroundColor` TEXT, `splashScreenLogo` TEXT, `settingsButtonColor` TEXT, `statusBarDarkMode` INTEGER, `onboardingBackgroundColor` TEXT, `onboardingTitleColor` TEXT, `onboardingTextColor` TEXT, `agendaIgnoreTimeZones` INTEGER NOT NULL, `map_view_pin_color` TEXT, `eventApp` TEXT, PRIMARY KEY(`id`))");
        // The only table using AUTOINCREMENT. An insert without an id gets one higher than any id
        // ever used, tracked in sqlite_sequence, so ids freed by deletes are not handed out again.
        // Apart from id, only type and isRead are NOT NULL, so a notification may lack a date,
        // title, text and image.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER, `title` TEXT, `description` TEXT, `icon` TEXT, `buttonLink` TEXT, `image` TEXT, `type` TEXT NOT NULL, `isRead` INTEGER NOT NULL)");
        // Content rows keyed by contentId. Five link tables reference contentId through enforced
        // foreign keys: menu item, agenda item, calendar event, blog and map view item. A content
        // row therefore cannot be deleted while any of those links still points at it. title,
        // contentUrl and category are required, while markdown, type and the publish dates may be
        // null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `content` (`contentId` INTEGER NOT NULL, `title` TEXT NOT NULL, `contentUrl` TEXT NOT NULL, `markdown` TEXT, `publishDate` TEXT, `unpublishDate` TEXT, `category` TEXT NOT NULL, `type` TEXT, `headerImg` TEXT, `deleted` INTEGER NOT NULL, PRIMARY KEY(`contentId`))");
        // Agenda item headers. The key column agendaItemId is declared third, which is harmless
        // because validation matches columns by name and key position. The start and end times are
        // nullable INTEGER columns, while the colour and all-day flags are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `agendaitem_header` (`headerImg` TEXT, `deleted` INTEGER NOT NULL, `agendaItemId` INTEGER NOT NULL, `mStartTime` INTEGER, `mEndTime` INTEGER, `mName` TEXT, `mLocation` TEXT, `mColor` INTEGER NOT NULL, `mTextColor` INTEGER NOT NULL, `mAllDay` INTEGER NOT NULL, `typeId` INTEGER NOT NULL, `title` TEXT NOT NULL, `color` INTEGER NOT NULL, `viewtype` TEXT, PRIMARY KEY(`agendaItemId`))");
        // Agenda item to content link with enforced foreign keys into agendaitem_header and
        // content. An agenda item can only be linked to content that is already stored.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AgendaItemContentCrossReference` (`agendaItemId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, PRIMARY KEY(`agendaItemId`, `contentId`), FOREIGN KEY(`agendaItemId`) REFERENCES `agendaitem_header`(`agendaItemId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`contentId`) REFERENCES `content`(`contentId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Reversed index for looking up agenda items from a contentId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `agendaItemContentCrossRefIndex` ON `AgendaItemContentCrossReference` (`contentId`, `agendaItemId`)");
        // Agenda item to room link, keyed by the (agendaItemId, roomId) pair. No foreign keys are
        // declared, so a roomId need not exist in room_header.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AgendaItemRoomCrossReference` (`agendaItemId` INTEGER NOT NULL, `roomId` INTEGER NOT NULL, PRIMARY KEY(`agendaItemId`, `roomId`))");
        // Index starting with roomId, for finding the agenda items held in a room.
        db.execSQL("CREATE INDEX IF NOT EXISTS `agendaItemRoomCrossRefIndex` ON `AgendaItemRoomCrossReference` (`roomId`, `agendaItemId`)");
        // Rooms keyed by roomId. Only title and deleted are required, and the plan, description
        // and enter/leave messages may all be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `room_header` (`roomId` INTEGER NOT NULL, `title` TEXT NOT NULL, `plan` TEXT, `description` TEXT, `onEnterMessage` TEXT, `onLeaveMessage` TEXT, `deleted` INTEGER NOT NULL, PRIMARY KEY(`roomId`))");
        // Beacon regions tied to a room through conference_room, which is a plain NOT NULL integer
        // rather than a foreign key. The key beaconRegionId is independent of beacon_region and
        // challenge_beacon_region, so the same id may appear in all three tables without conflict.
        db.execSQL("CREATE TABLE IF NOT EXISTS `room_beacon_region` (`conference_room` INTEGER NOT NULL, `beaconRegionId` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `major` INTEGER NOT NULL, `minor` INTEGER NOT NULL, `distance` TEXT NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`beaconRegionId`))");
        // Despite its name, this link is keyed by (roomId, beaconRegionId) and has no agenda item
        // column. Both sides are enforced: roomId must exist in room_header, and beaconRegionId
        // must exist in room_beacon_region, not in beacon_region.
        db.execSQL("CREATE TABLE IF NOT EXISTS `AgendaItemRoomBeaconRegionCrossReference` (`roomId` INTEGER NOT NULL, `beaconRegionId` INTEGER NOT NULL, PRIMARY KEY(`roomId`, `beaconRegionId`), FOREIGN KEY(`roomId`) REFERENCES `room_header`(`roomId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`beaconRegionId`) REFERENCES `room_beacon_region`(`beaconRegionId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Reversed index for finding rooms from a beaconRegionId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `agendaItemRoomBeaconRegionCrossRefIndex` ON `AgendaItemRoomBeaconRegionCrossReference` (`beaconRegionId`, `roomId`)");
        // Standalone beacon regions with the same eight columns as room_beacon_region but without
        // an owner column. Every column is NOT NULL, including the created_at and updated_at text
        // timestamps.
        db.execSQL("CREATE TABLE IF NOT EXISTS `beacon_region` (`beaconRegionId` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `major` INTEGER NOT NULL, `minor` INTEGER NOT NULL, `distance` TEXT NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`beaconRegionId`))");
        // Quizzes keyed by quizId. challenges is held as a single nullable TEXT value rather than
        // through a link table, while menu items and collections reach quizzes through the
        // enforced quiz link tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `quiz` (`quizId` INTEGER NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `image` TEXT, `success_level` INTEGER NOT NULL, `challenges` TEXT, `deleted` INTEGER NOT NULL, PRIMARY KEY(`quizId`))");
        // Challenge rows with 45 columns. The first 17 are the challenge's own NOT NULL fields.
        // They are followed by four prefixed groups (active_region_, anser_region_,
        // active_beacon_, answer_region_) of 6, 6, 8 and 8 nullable columns, which hold a region
        // or beacon inside the challenge row itself. A challenge without one of these groups
        // stores null in every column of that group.
        db.execSQL("CREATE TABLE IF NOT EXISTS `challenge` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `image` TEXT NOT NULL, `type` TEXT NOT NULL, `getReadyMessage` TEXT NOT NULL, `hideTitle` INTEGER NOT NULL, `text` TEXT NOT NULL, `question` TEXT NOT NULL, `points` INTEGER NOT NULL, `seqnbr` INTEGER NOT NULL, `successMessage` TEXT NOT NULL, `failMessage` TEXT NOT NULL, `hints` TEXT NOT NULL, `estimation_answers` TEXT NOT NULL, `choices` TEXT NOT NULL, `answers` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `active_region_id` INTEGER, `active_region_latitude` REAL, `active_region_longitude` REAL, `active_region_range` REAL, `active_region_address` TEXT, `active_region_challenge` INTEGER, `anser_region_id` INTEGER, `anser_region_latitude` REAL, `anser_region_longitude` REAL, `anser_region_range` REAL, `anser_region_address` TEXT, `anser_region_challenge` INTEGER, `active_beacon_beaconRegionId` INTEGER, `active_beacon_uuid` TEXT, `active_beacon_major` INTEGER, `active_beacon_minor` INTEGER, `active_beacon_distance` TEXT, `active_beacon_created_at` TEXT, `active_beacon_updated_at` TEXT, `active_beacon_deleted` INTEGER, `answer_region_beaconRegionId` INTEGER, `answer_region_uuid` TEXT, `answer_region_major` INTEGER, `answer_region_minor` INTEGER, `answer_region_distance` TEXT, `answer_region_created_at` TEXT, `answer_region_updated_at` TEXT, `answer_region_deleted` INTEGER, PRIMARY KEY(`id`))");
        // Geographic regions keyed by id, with NOT NULL coordinates, range and address. challenge
        // holds a challenge id as a plain integer, not as a foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `region` (`id` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `range` REAL NOT NULL, `address` TEXT NOT NULL, `challenge` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Beacon regions owned by a challenge through the NOT NULL challenge column. Like the room
        // variant, its beaconRegionId key is separate from the other beacon tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS `challenge_beacon_region` (`challenge` INTEGER NOT NULL, `beaconRegionId` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `major` INTEGER NOT NULL, `minor` INTEGER NOT NULL, `distance` TEXT NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`beaconRegionId`))");
        // Estimation answers with a REAL minValue and maxValue and the points they award.
        // challenge ties each row to a challenge id without foreign-key enforcement.
        db.execSQL("CREATE TABLE IF NOT EXISTS `estimation_answer` (`id` INTEGER NOT NULL, `minValue` REAL NOT NULL, `maxValue` REAL NOT NULL, `points` INTEGER NOT NULL, `challenge` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Choices for a challenge. accepted is a NOT NULL integer flag, and challenge is an
        // unenforced challenge id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `choice` (`id` INTEGER NOT NULL, `choice` TEXT NOT NULL, `accepted` INTEGER NOT NULL, `challenge` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Accepted text answers, one row per answer, each carrying the id of its challenge.
        db.execSQL("CREATE TABLE IF NOT EXISTS `answer` (`id` INTEGER NOT NULL, `answer` TEXT NOT NULL, `challenge` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Hints with a NOT NULL title and text, each tied to a challenge id.
        db.execSQL("CREATE TABLE IF NOT EXISTS `hint` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `challenge` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Collection headers keyed by collectionId. numPages is a required integer, and
        // required_content_collections is a nullable TEXT value rather than a link table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `collection_header` (`collectionId` INTEGER NOT NULL, `title` TEXT NOT NULL, `contentCollectionUrl` TEXT NOT NULL, `headerImg` TEXT, `numPages` INTEGER NOT NULL, `required_content_collections` TEXT, `deleted` INTEGER NOT NULL, PRIMARY KEY(`collectionId`))");
        // Collection to quiz link with enforced foreign keys into collection_header and quiz. A
        // quiz linked here cannot be deleted until its links are gone.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CollectionQuizCrossReference` (`collectionId` INTEGER NOT NULL, `quizId` INTEGER NOT NULL, PRIMARY KEY(`collectionId`, `quizId`), FOREIGN KEY(`collectionId`) REFERENCES `collection_header`(`collectionId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`quizId`) REFERENCES `quiz`(`quizId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Reversed index for finding collections from a quizId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `collectionQuizCrossRefIndex` ON `CollectionQuizCrossReference` (`quizId`, `collectionId`)");
        // Calendar headers keyed by calendarId, with a required seqnbr and deleted flag. Headers
        // and events are joined only through the link table below.
        db.execSQL("CREATE TABLE IF NOT EXISTS `eventbertcalendar_header` (`calendarId` INTEGER NOT NULL, `title` TEXT NOT NULL, `headerImg` TEXT, `icon` TEXT, `seqnbr` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`calendarId`))");
        // Calendar to calendar event link with no foreign keys. An event may belong to several
        // calendars, and a pair may reference ids that have no row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `EventbertCalendarCalendarEventCrossReference` (`calendarId` INTEGER NOT NULL, `calendarEventId` INTEGER NOT NULL, PRIMARY KEY(`calendarId`, `calendarEventId`))");
        // Index starting with calendarEventId, for finding the calendars that list an event.
        db.execSQL("CREATE INDEX IF NOT EXISTS `eventbertCalendarCalendarEventCrossRefIndex` ON `EventbertCalendarCalendarEventCrossReference` (`calendarEventId`, `calendarId`)");
        // Calendar events keyed by calendarEventId. startDate and endDate are nullable TEXT, and
        // allDay is a required integer flag.
        db.execSQL("CREATE TABLE IF NOT EXISTS `calendarevent_header` (`calendarEventId` INTEGER NOT NULL, `title` TEXT NOT NULL, `startDate` TEXT, `endDate` TEXT, `allDay` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`calendarEventId`))");
        // Calendar event to content link. Both foreign keys are enforced, so the event and the
        // content row must exist before the link is inserted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `CalendarEventContentCrossReference` (`calendarEventId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, PRIMARY KEY(`calendarEventId`, `contentId`), FOREIGN KEY(`calendarEventId`) REFERENCES `calendarevent_header`(`calendarEventId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`contentId`) REFERENCES `content`(`contentId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Reversed index for finding calendar events from a contentId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `calendarEventContentCrossRefIndex` ON `CalendarEventContentCrossReference` (`contentId`, `calendarEventId`)");
        // Blog headers keyed by blogId, with only title and deleted required.
        db.execSQL("CREATE TABLE IF NOT EXISTS `blog_header` (`blogId` INTEGER NOT NULL, `title` TEXT NOT NULL, `headerImg` TEXT, `deleted` INTEGER NOT NULL, PRIMARY KEY(`blogId`))");
        // Blog to content link with enforced foreign keys into blog_header and content.
        db.execSQL("CREATE TABLE IF NOT EXISTS `BlogContentCrossReference` (`blogId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, PRIMARY KEY(`blogId`, `contentId`), FOREIGN KEY(`blogId`) REFERENCES `blog_header`(`blogId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`contentId`) REFERENCES `content`(`contentId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Reversed index for finding blogs that contain a given contentId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `blogContentCrossRefIndex` ON `BlogContentCrossReference` (`contentId`, `blogId`)");
        // Marketplace headers keyed by marketPlaceId. Unlike most header tables this one has no
        // deleted column, and searchableCustomFields is nullable TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `marketplace_header` (`marketPlaceId` INTEGER NOT NULL, `title` TEXT NOT NULL, `headerImg` TEXT, `searchableCustomFields` TEXT, PRIMARY KEY(`marketPlaceId`))");
        // Marketplace postings with 16 columns, 13 of them NOT NULL, including description,
        // headerImg, searchableFullText and sortString. A posting stores its marketplace id in the
        // marketPlace column and may also be linked through MarketPlacePostingCrossReference. The
        // two are not tied together by any constraint.
        db.execSQL("CREATE TABLE IF NOT EXISTS `marketplaceposting` (`marketPlacePostingId` INTEGER NOT NULL, `title` TEXT NOT NULL, `created_at` TEXT NOT NULL, `updated_at` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `description` TEXT NOT NULL, `headerImg` TEXT NOT NULL, `publishDate` TEXT, `unpublishDate` TEXT, `searchableFullText` TEXT NOT NULL, `sortString` TEXT NOT NULL, `eventApp` INTEGER NOT NULL, `owner` INTEGER NOT NULL, `marketPlace` INTEGER NOT NULL, `details` TEXT, `customFields` TEXT, PRIMARY KEY(`marketPlacePostingId`))");
        // Marketplace to posting link. Both sides are enforced foreign keys, so a posting must be
        // stored before it can be linked.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MarketPlacePostingCrossReference` (`marketPlaceId` INTEGER NOT NULL, `marketPlacePostingId` INTEGER NOT NULL, PRIMARY KEY(`marketPlaceId`, `marketPlacePostingId`), FOREIGN KEY(`marketPlaceId`) REFERENCES `marketplace_header`(`marketPlaceId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`marketPlacePostingId`) REFERENCES `marketplaceposting`(`marketPlacePostingId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Reversed index for finding marketplaces from a posting id.
        db.execSQL("CREATE INDEX IF NOT EXISTS `marketPlacePostingCrossRefIndex` ON `MarketPlacePostingCrossReference` (`marketPlacePostingId`, `marketPlaceId`)");
        // Map view items keyed by mapViewItemId. latitude, longitude and range are required REAL
        // values, while title, address, messages, dates and pin colour may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mapviewitem_header` (`mapViewItemId` INTEGER NOT NULL, `title` TEXT, `address` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `range` REAL NOT NULL, `onLeaveMessage` TEXT, `onEnterMessage` TEXT, `publishDate` TEXT, `unpublishDate` TEXT, `created_at` TEXT, `updated_at` TEXT, `deleted` INTEGER NOT NULL, `map_view_pin_color` TEXT, PRIMARY KEY(`mapViewItemId`))");
        // Map view item to content link with enforced foreign keys into mapviewitem_header and
        // content.
        db.execSQL("CREATE TABLE IF NOT EXISTS `MapViewItemContentCrossReference` (`mapViewItemId` INTEGER NOT NULL, `contentId` INTEGER NOT NULL, PRIMARY KEY(`mapViewItemId`, `contentId`), FOREIGN KEY(`mapViewItemId`) REFERENCES `mapviewitem_header`(`mapViewItemId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`contentId`) REFERENCES `content`(`contentId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Reversed index for finding map view items from a contentId.
        db.execSQL("CREATE INDEX IF NOT EXISTS `mapViewItemContentCrossRefIndex` ON `MapViewItemContentCrossReference` (`contentId`, `mapViewItemId`)");
        // Timeline headers keyed by timelineId. Apart from the key, every column is nullable.
        db.execSQL("CREATE TABLE IF NOT EXISTS `timeline_header` (`timelineId` INTEGER NOT NULL, `title` TEXT, `created_at` TEXT, `updated_at` TEXT, PRIMARY KEY(`timelineId`))");
        // Timeline postings keyed by timelinePostingId. The author's id, names, email and profile
        // image are stored inline in the same row, with only the author id NOT NULL. parent is a
        // nullable integer with no foreign key, so a reply's parent posting is not checked.
        db.execSQL("CREATE TABLE IF NOT EXISTS `timeline_posting` (`timelinePostingId` INTEGER NOT NULL, `text` TEXT, `parent` INTEGER, `image` TEXT, `deleted` INTEGER NOT NULL, `created_at` TEXT, `updated_at` TEXT, `id` INTEGER NOT NULL, `first_name` TEXT, `last_name` TEXT, `email` TEXT, `profile_img` TEXT, PRIMARY KEY(`timelinePostingId`))");
        // Timeline to posting link. Both foreign keys are enforced, so a posting can be attached
        // to a timeline only after both rows exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `TimelinePostingCrossReference` (`timelineId` INTEGER NOT NULL, `timelinePostingId` INTEGER NOT NULL, PRIMARY KEY(`timelineId`, `timelinePostingId`), FOREIGN KEY(`timelineId`) REFERENCES `timeline_header`(`timelineId`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`timelinePostingId`) REFERENCES `timeline_posting`(`timelinePostingId`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
        // Reversed index for finding timelines from a posting id.
        db.execSQL("CREATE INDEX IF NOT EXISTS `timelinePostingCrossRefIndex` ON `TimelinePostingCrossReference` (`timelinePostingId`, `timelineId`)");
        // Reactions keyed by timelineReactionId. posting and author are required integers without
        // foreign keys, so reactions to an absent posting are accepted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `timeline_reaction` (`timelineReactionId` INTEGER NOT NULL, `posting` INTEGER NOT NULL, `author` INTEGER NOT NULL, `type` TEXT, `deleted` INTEGER NOT NULL, `created_at` TEXT, `updated_at` TEXT, PRIMARY KEY(`timelineReactionId`))");
        // Bookkeeping table holding the schema identity hash. It is not listed in the invalidation
        // tracker and is neither dropped by dropAllTables nor emptied by clearAllTables.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE with the fixed id keeps exactly one row, so rerunning after a
        // destructive rebuild overwrites the stored hash instead of adding a second row.
        // RoomOpenHelper compares this value with the identity hash it was constructed with and
        // treats any difference as a schema mismatch.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e0b93c581e01b209ce60cbd352d3d9d')");
      }

      // Used for a destructive rebuild. It removes all 41 entity tables, and RoomOpenHelper then
      // calls createAllTables, so all stored rows are lost.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The drops follow the same order as the creates. DROP TABLE IF EXISTS lets a partially
        // built file be rebuilt without errors for tables that were never created.
        db.execSQL("DROP TABLE IF EXISTS `menuitem_header`");
        db.execSQL("DROP TABLE IF EXISTS `MenuItemBlogCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `MenuItemCalendarCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `MenuItemCollectionCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `MenuItemContentCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `MenuItemQuizCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `styling`");
        db.execSQL("DROP TABLE IF EXISTS `notification`");
        db.execSQL("DROP TABLE IF EXISTS `content`");
        db.execSQL("DROP TABLE IF EXISTS `agendaitem_header`");
        db.execSQL("DROP TABLE IF EXISTS `AgendaItemContentCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `AgendaItemRoomCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `room_header`");
        db.execSQL("DROP TABLE IF EXISTS `room_beacon_region`");
        db.execSQL("DROP TABLE IF EXISTS `AgendaItemRoomBeaconRegionCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `beacon_region`");
        db.execSQL("DROP TABLE IF EXISTS `quiz`");
        db.execSQL("DROP TABLE IF EXISTS `challenge`");
        db.execSQL("DROP TABLE IF EXISTS `region`");
        db.execSQL("DROP TABLE IF EXISTS `challenge_beacon_region`");
        db.execSQL("DROP TABLE IF EXISTS `estimation_answer`");
        db.execSQL("DROP TABLE IF EXISTS `choice`");
        db.execSQL("DROP TABLE IF EXISTS `answer`");
        db.execSQL("DROP TABLE IF EXISTS `hint`");
        db.execSQL("DROP TABLE IF EXISTS `collection_header`");
        db.execSQL("DROP TABLE IF EXISTS `CollectionQuizCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `eventbertcalendar_header`");
        db.execSQL("DROP TABLE IF EXISTS `EventbertCalendarCalendarEventCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `calendarevent_header`");
        db.execSQL("DROP TABLE IF EXISTS `CalendarEventContentCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `blog_header`");
        db.execSQL("DROP TABLE IF EXISTS `BlogContentCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `marketplace_header`");
        db.execSQL("DROP TABLE IF EXISTS `marketplaceposting`");
        db.execSQL("DROP TABLE IF EXISTS `MarketPlacePostingCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `mapviewitem_header`");
        db.execSQL("DROP TABLE IF EXISTS `MapViewItemContentCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `timeline_header`");
        db.execSQL("DROP TABLE IF EXISTS `timeline_posting`");
        db.execSQL("DROP TABLE IF EXISTS `TimelinePostingCrossReference`");
        db.execSQL("DROP TABLE IF EXISTS `timeline_reaction`");
        // The null check covers a database built without callbacks. The callbacks run only after
        // every table has been dropped, so they see an empty entity schema.
        if (mCallbacks != null) {
          // The size is read once before the loop, so the list of callbacks is iterated by index
          // without creating an iterator.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables for a new file and forwards the event to every registered
      // callback. The tables already exist when the callbacks run.
      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      // Runs each time a connection is opened, after any create, migration and validation. The
      // order below matters: the connection is stored first, then foreign keys are enabled, then
      // the tracker is set up, and the callbacks run last.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stored before anything else, so that the invalidation tracker and DAO queries that go
        // through mDatabase use this connection.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the tracker's change tracking on this connection, so that writes to the tables
        // listed in createInvalidationTracker reach observers.
        internalInitInvalidationTracker(db);
        // User callbacks run last, so they see a connection that already enforces foreign keys and
        // tracks changes.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      // Before migrations run, removes any full-text-search sync triggers, so that migration
      // statements are not blocked by triggers left in the file.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing extra is needed after migrations. Schema checking happens in onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the opened file table by table against the expected layout and returns a failure
      // for the first table that differs, so later tables are not checked in that case. If this
      // description and createAllTables disagree, any file built by createAllTables fails here, so
      // both must change together, along with the identity hash.
      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each table goes through the same four steps: build the expected TableInfo from a column
        // map, a foreign-key set and an index set; read the real one from the file; compare; and
        // return on a mismatch. The HashMap capacity equals the column count, 13 here. It only
        // sizes the map and is not compared.
        final HashMap<String, TableInfo.Column> _columnsMenuitemHeader = new HashMap<String, TableInfo.Column>(13);
        // The Column arguments are name, declared type, notNull, primary-key position, default
        // value and origin. Position 1 marks menuItemId as the first and only key column, 0 marks
        // a column outside the key, and null means no DEFAULT clause is expected.
        _columnsMenuitemHeader.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("seqnbr", new TableInfo.Column("seqnbr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("time_line", new TableInfo.Column("time_line", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("headerImg", new TableInfo.Column("headerImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("quiz_position", new TableInfo.Column("quiz_position", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("publishDate", new TableInfo.Column("publishDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("unpublishDate", new TableInfo.Column("unpublishDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuitemHeader.put("disable_pull_to_refresh", new TableInfo.Column("disable_pull_to_refresh", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the expected menuitem_header has no foreign keys and no
        // secondary indexes, matching its CREATE statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuitemHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuitemHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMenuitemHeader = new TableInfo("menuitem_header", _columnsMenuitemHeader, _foreignKeysMenuitemHeader, _indicesMenuitemHeader);
        // Reads the table's real columns, foreign keys and indexes from the open file. For a table
        // that does not exist, the result has no columns and therefore cannot equal the expected
        // description.
        final TableInfo _existingMenuitemHeader = TableInfo.read(db, "menuitem_header");
        // The comparison covers columns, foreign keys and indexes. For example, a file where title
        // was created nullable, while notNull true is expected, fails here.
        if (!_infoMenuitemHeader.equals(_existingMenuitemHeader)) {
          // The message names the table and, in parentheses, its entity class, then prints the
          // expected and found layouts. RoomOpenHelper turns a false result into an exception that
          // stops the open.
          return new RoomOpenHelper.ValidationResult(false, "menuitem_header(at.fenvaria.eventbert.data.menuitem.MenuItemHeader).\n"
                  + " Expected:\n" + _infoMenuitemHeader + "\n"
                  + " Found:\n" + _existingMenuitemHeader);
        }
        // Composite key: menuItemId is at position 1 and blogId at position 2, matching PRIMARY
        // KEY(menuItemId, blogId). Swapping the positions would cause a mismatch even though the
        // same columns exist.
        final HashMap<String, TableInfo.Column> _columnsMenuItemBlogCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsMenuItemBlogCrossReference.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemBlogCrossReference.put("blogId", new TableInfo.Column("blogId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys are expected, just as the CREATE statement for this link declares none.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemBlogCrossReference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemBlogCrossReference = new HashSet<TableInfo.Index>(1);
        // Index entry arguments are name, unique=false, columns in order blogId then menuItemId,
        // and both ASC. The column order must match CREATE INDEX exactly.
        _indicesMenuItemBlogCrossReference.add(new TableInfo.Index("menuItemBlogCrossRefIndex", false, Arrays.asList("blogId", "menuItemId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoMenuItemBlogCrossReference = new TableInfo("MenuItemBlogCrossReference", _columnsMenuItemBlogCrossReference, _foreignKeysMenuItemBlogCrossReference, _indicesMenuItemBlogCrossReference);
        final TableInfo _existingMenuItemBlogCrossReference = TableInfo.read(db, "MenuItemBlogCrossReference");
        if (!_infoMenuItemBlogCrossReference.equals(_existingMenuItemBlogCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "MenuItemBlogCrossReference(at.fenvaria.eventbert.data.menuitem.MenuItemBlogCrossReference).\n"
                  + " Expected:\n" + _infoMenuItemBlogCrossReference + "\n"
                  + " Found:\n" + _existingMenuItemBlogCrossReference);
        }
        // Same shape as the blog link: two NOT NULL integer key columns at positions 1 and 2, no
        // foreign keys, and one reversed non-unique index.
        final HashMap<String, TableInfo.Column> _columnsMenuItemCalendarCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsMenuItemCalendarCrossReference.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemCalendarCrossReference.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemCalendarCrossReference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemCalendarCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesMenuItemCalendarCrossReference.add(new TableInfo.Index("menuItemCalendarCrossRefIndex", false, Arrays.asList("calendarId", "menuItemId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoMenuItemCalendarCrossReference = new TableInfo("MenuItemCalendarCrossReference", _columnsMenuItemCalendarCrossReference, _foreignKeysMenuItemCalendarCrossReference, _indicesMenuItemCalendarCrossReference);
        final TableInfo _existingMenuItemCalendarCrossReference = TableInfo.read(db, "MenuItemCalendarCrossReference");
        if (!_infoMenuItemCalendarCrossReference.equals(_existingMenuItemCalendarCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "MenuItemCalendarCrossReference(at.fenvaria.eventbert.data.menuitem.MenuItemCalendarCrossReference).\n"
                  + " Expected:\n" + _infoMenuItemCalendarCrossReference + "\n"
                  + " Found:\n" + _existingMenuItemCalendarCrossReference);
        }
        // Collection link check, again two key columns, no foreign keys and a reversed index
        // starting with collectionId.
        final HashMap<String, TableInfo.Column> _columnsMenuItemCollectionCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsMenuItemCollectionCrossReference.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemCollectionCrossReference.put("collectionId", new TableInfo.Column("collectionId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemCollectionCrossReference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMenuItemCollectionCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesMenuItemCollectionCrossReference.add(new TableInfo.Index("menuItemCollectionCrossRefIndex", false, Arrays.asList("collectionId", "menuItemId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoMenuItemCollectionCrossReference = new TableInfo("MenuItemCollectionCrossReference", _columnsMenuItemCollectionCrossReference, _foreignKeysMenuItemCollectionCrossReference, _indicesMenuItemCollectionCrossReference);
        final TableInfo _existingMenuItemCollectionCrossReference = TableInfo.read(db, "MenuItemCollectionCrossReference");
        if (!_infoMenuItemCollectionCrossReference.equals(_existingMenuItemCollectionCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "MenuItemCollectionCrossReference(at.fenvaria.eventbert.data.menuitem.MenuItemCollectionCrossReference).\n"
                  + " Expected:\n" + _infoMenuItemCollectionCrossReference + "\n"
                  + " Found:\n" + _existingMenuItemCollectionCrossReference);
        }
        // Content link check. The key layout is the same as the other menu-item links, but this is
        // the first block whose foreign-key set is not empty.
        final HashMap<String, TableInfo.Column> _columnsMenuItemContentCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsMenuItemContentCrossReference.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemContentCrossReference.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        // Capacity 2 for the two expected foreign keys. Each entry gives the parent table, the ON
        // DELETE and ON UPDATE actions, the child columns and the parent columns.
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemContentCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        // menuItemId must reference menuitem_header.menuItemId with NO ACTION. A file whose link
        // table lacks this REFERENCES clause fails validation even if its columns match.
        _foreignKeysMenuItemContentCrossReference.add(new TableInfo.ForeignKey("menuitem_header", "NO ACTION", "NO ACTION", Arrays.asList("menuItemId"), Arrays.asList("menuItemId")));
        // The second foreign key ties contentId to content.contentId, again with NO ACTION on
        // delete and update.
        _foreignKeysMenuItemContentCrossReference.add(new TableInfo.ForeignKey("content", "NO ACTION", "NO ACTION", Arrays.asList("contentId"), Arrays.asList("contentId")));
        final HashSet<TableInfo.Index> _indicesMenuItemContentCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesMenuItemContentCrossReference.add(new TableInfo.Index("menuItemContentCrossRefIndex", false, Arrays.asList("contentId", "menuItemId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoMenuItemContentCrossReference = new TableInfo("MenuItemContentCrossReference", _columnsMenuItemContentCrossReference, _foreignKeysMenuItemContentCrossReference, _indicesMenuItemContentCrossReference);
        final TableInfo _existingMenuItemContentCrossReference = TableInfo.read(db, "MenuItemContentCrossReference");
        if (!_infoMenuItemContentCrossReference.equals(_existingMenuItemContentCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "MenuItemContentCrossReference(at.fenvaria.eventbert.data.menuitem.MenuItemContentCrossReference).\n"
                  + " Expected:\n" + _infoMenuItemContentCrossReference + "\n"
                  + " Found:\n" + _existingMenuItemContentCrossReference);
        }
        // Quiz link check with positions 1 and 2 for menuItemId and quizId.
        final HashMap<String, TableInfo.Column> _columnsMenuItemQuizCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsMenuItemQuizCrossReference.put("menuItemId", new TableInfo.Column("menuItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMenuItemQuizCrossReference.put("quizId", new TableInfo.Column("quizId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMenuItemQuizCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        // Both expected foreign keys use NO ACTION, mirroring the REFERENCES clauses in
        // createAllTables.
        _foreignKeysMenuItemQuizCrossReference.add(new TableInfo.ForeignKey("menuitem_header", "NO ACTION", "NO ACTION", Arrays.asList("menuItemId"), Arrays.asList("menuItemId")));
        _foreignKeysMenuItemQuizCrossReference.add(new TableInfo.ForeignKey("quiz", "NO ACTION", "NO ACTION", Arrays.asList("quizId"), Arrays.asList("quizId")));
        final HashSet<TableInfo.Index> _indicesMenuItemQuizCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesMenuItemQuizCrossReference.add(new TableInfo.Index("menuItemQuizCrossRefIndex", false, Arrays.asList("quizId", "menuItemId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoMenuItemQuizCrossReference = new TableInfo("MenuItemQuizCrossReference", _columnsMenuItemQuizCrossReference, _foreignKeysMenuItemQuizCrossReference, _indicesMenuItemQuizCrossReference);
        final TableInfo _existingMenuItemQuizCrossReference = TableInfo.read(db, "MenuItemQuizCrossReference");
        if (!_infoMenuItemQuizCrossReference.equals(_existingMenuItemQuizCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "MenuItemQuizCrossReference(at.fenvaria.eventbert.data.menuitem.MenuItemQuizCrossReference).\n"
                  + " Expected:\n" + _infoMenuItemQuizCrossReference + "\n"
                  + " Found:\n" + _existingMenuItemQuizCrossReference);
        }
        // Styling check with 24 columns. notNull is true for 15 of them and false for the 9
        // optional styling fields, so changing the nullability of any one column in the CREATE
        // statement without changing it here breaks the open.
        final HashMap<String, TableInfo.Column> _columnsStyling = new HashMap<String, TableInfo.Column>(24);
        _columnsStyling.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("navBarTintColor", new TableInfo.Column("navBarTintColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("navBarBackgroundColor", new TableInfo.Column("navBarBackgroundColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("navBarTitleColor", new TableInfo.Column("navBarTitleColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("navBarTitleFontSize", new TableInfo.Column("navBarTitleFontSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("tabBarTintColor", new TableInfo.Column("tabBarTintColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("tabBarBackgroundColor", new TableInfo.Column("tabBarBackgroundColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("tabBarBarTintColor", new TableInfo.Column("tabBarBarTintColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("tabBarItemTextColor", new TableInfo.Column("tabBarItemTextColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("tabBarItemFontSize", new TableInfo.Column("tabBarItemFontSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("agendaEventTextColor", new TableInfo.Column("agendaEventTextColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("agendaEventTextSize", new TableInfo.Column("agendaEventTextSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("agendaHourHeight", new TableInfo.Column("agendaHourHeight", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("splashScreenBackgroundColor", new TableInfo.Column("splashScreenBackgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("splashScreenLogo", new TableInfo.Column("splashScreenLogo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("settingsButtonColor", new TableInfo.Column("settingsButtonColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // statusBarDarkMode is the only nullable INTEGER in styling, while agendaIgnoreTimeZones
        // below is a required one.
        _columnsStyling.put("statusBarDarkMode", new TableInfo.Column("statusBarDarkMode", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("onboardingBackgroundColor", new TableInfo.Column("onboardingBackgroundColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("onboardingTitleColor", new TableInfo.Column("onboardingTitleColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("onboardingTextColor", new TableInfo.Column("onboardingTextColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("agendaIgnoreTimeZones", new TableInfo.Column("agendaIgnoreTimeZones", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("map_view_pin_color", new TableInfo.Column("map_view_pin_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStyling.put("eventApp", new TableInfo.Column("eventApp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStyling = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStyling = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStyling = new TableInfo("styling", _columnsStyling, _foreignKeysStyling, _indicesStyling);
        final TableInfo _existingStyling = TableInfo.read(db, "styling");
        if (!_infoStyling.equals(_existingStyling)) {
          return new RoomOpenHelper.ValidationResult(false, "styling(at.fenvaria.eventbert.data.Styling).\n"
                  + " Expected:\n" + _infoStyling + "\n"
                  + " Found:\n" + _existingStyling);
        }
        // Notification check. AUTOINCREMENT is not part of this description: id is checked only as
        // an INTEGER key column at position 1.
        final HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<String, TableInfo.Column>(9);
        _columnsNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("date", new TableInfo.Column("date", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("buttonLink", new TableInfo.Column("buttonLink", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotification.put("isRead", new TableInfo.Column("isRead", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotification = new TableInfo("notification", _columnsNotification, _foreignKeysNotification, _indicesNotification);
        final TableInfo _existingNotification = TableInfo.read(db, "notification");
        if (!_infoNotification.equals(_existingNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "notification(at.fenvaria.eventbert.data.Notification).\n"
                  + " Expected:\n" + _infoNotification + "\n"
                  + " Found:\n" + _existingNotification);
        }
        // Content check with 10 columns. title, contentUrl, category and deleted are required
        // besides the key.
        final HashMap<String, TableInfo.Column> _columnsContent = new HashMap<String, TableInfo.Column>(10);
        _columnsContent.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContent.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContent.put("contentUrl", new TableInfo.Column("contentUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContent.put("markdown", new TableInfo.Column("markdown", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContent.put("publishDate", new TableInfo.Column("publishDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContent.put("unpublishDate", new TableInfo.Column("unpublishDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContent.put("category", new TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContent.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContent.put("headerImg", new TableInfo.Column("headerImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContent.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContent = new TableInfo("content", _columnsContent, _foreignKeysContent, _indicesContent);
        final TableInfo _existingContent = TableInfo.read(db, "content");
        if (!_infoContent.equals(_existingContent)) {
          return new RoomOpenHelper.ValidationResult(false, "content(at.fenvaria.eventbert.data.ContentObject).\n"
                  + " Expected:\n" + _infoContent + "\n"
                  + " Found:\n" + _existingContent);
        }
        // agendaItemId is declared third in the CREATE statement but is still checked as the key
        // at position 1. The check goes by name and key position, not by declaration order.
        final HashMap<String, TableInfo.Column> _columnsAgendaitemHeader = new HashMap<String, TableInfo.Column>(14);
        _columnsAgendaitemHeader.put("headerImg", new TableInfo.Column("headerImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("agendaItemId", new TableInfo.Column("agendaItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("mStartTime", new TableInfo.Column("mStartTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("mEndTime", new TableInfo.Column("mEndTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("mName", new TableInfo.Column("mName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("mLocation", new TableInfo.Column("mLocation", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("mColor", new TableInfo.Column("mColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("mTextColor", new TableInfo.Column("mTextColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("mAllDay", new TableInfo.Column("mAllDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("typeId", new TableInfo.Column("typeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaitemHeader.put("viewtype", new TableInfo.Column("viewtype", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAgendaitemHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAgendaitemHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAgendaitemHeader = new TableInfo("agendaitem_header", _columnsAgendaitemHeader, _foreignKeysAgendaitemHeader, _indicesAgendaitemHeader);
        final TableInfo _existingAgendaitemHeader = TableInfo.read(db, "agendaitem_header");
        if (!_infoAgendaitemHeader.equals(_existingAgendaitemHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "agendaitem_header(at.fenvaria.eventbert.data.agendaitem.AgendaItemHeader).\n"
                  + " Expected:\n" + _infoAgendaitemHeader + "\n"
                  + " Found:\n" + _existingAgendaitemHeader);
        }
        // Agenda item to content link check, with both foreign keys expected.
        final HashMap<String, TableInfo.Column> _columnsAgendaItemContentCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsAgendaItemContentCrossReference.put("agendaItemId", new TableInfo.Column("agendaItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaItemContentCrossReference.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAgendaItemContentCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysAgendaItemContentCrossReference.add(new TableInfo.ForeignKey("agendaitem_header", "NO ACTION", "NO ACTION", Arrays.asList("agendaItemId"), Arrays.asList("agendaItemId")));
        _foreignKeysAgendaItemContentCrossReference.add(new TableInfo.ForeignKey("content", "NO ACTION", "NO ACTION", Arrays.asList("contentId"), Arrays.asList("contentId")));
        final HashSet<TableInfo.Index> _indicesAgendaItemContentCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesAgendaItemContentCrossReference.add(new TableInfo.Index("agendaItemContentCrossRefIndex", false, Arrays.asList("contentId", "agendaItemId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoAgendaItemContentCrossReference = new TableInfo("AgendaItemContentCrossReference", _columnsAgendaItemContentCrossReference, _foreignKeysAgendaItemContentCrossReference, _indicesAgendaItemContentCrossReference);
        final TableInfo _existingAgendaItemContentCrossReference = TableInfo.read(db, "AgendaItemContentCrossReference");
        if (!_infoAgendaItemContentCrossReference.equals(_existingAgendaItemContentCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "AgendaItemContentCrossReference(at.fenvaria.eventbert.data.agendaitem.AgendaItemContentCrossReference).\n"
                  + " Expected:\n" + _infoAgendaItemContentCrossReference + "\n"
                  + " Found:\n" + _existingAgendaItemContentCrossReference);
        }
        // Agenda item to room link check. The foreign-key set is empty, so no REFERENCES clause is
        // expected on either column.
        final HashMap<String, TableInfo.Column> _columnsAgendaItemRoomCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsAgendaItemRoomCrossReference.put("agendaItemId", new TableInfo.Column("agendaItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaItemRoomCrossReference.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAgendaItemRoomCrossReference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAgendaItemRoomCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesAgendaItemRoomCrossReference.add(new TableInfo.Index("agendaItemRoomCrossRefIndex", false, Arrays.asList("roomId", "agendaItemId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoAgendaItemRoomCrossReference = new TableInfo("AgendaItemRoomCrossReference", _columnsAgendaItemRoomCrossReference, _foreignKeysAgendaItemRoomCrossReference, _indicesAgendaItemRoomCrossReference);
        final TableInfo _existingAgendaItemRoomCrossReference = TableInfo.read(db, "AgendaItemRoomCrossReference");
        if (!_infoAgendaItemRoomCrossReference.equals(_existingAgendaItemRoomCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "AgendaItemRoomCrossReference(at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomCrossReference).\n"
                  + " Expected:\n" + _infoAgendaItemRoomCrossReference + "\n"
                  + " Found:\n" + _existingAgendaItemRoomCrossReference);
        }
        // Room header check with 7 columns, of which only roomId, title and deleted are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsRoomHeader = new HashMap<String, TableInfo.Column>(7);
        _columnsRoomHeader.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomHeader.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomHeader.put("plan", new TableInfo.Column("plan", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomHeader.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomHeader.put("onEnterMessage", new TableInfo.Column("onEnterMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomHeader.put("onLeaveMessage", new TableInfo.Column("onLeaveMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomHeader.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoomHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoomHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomHeader = new TableInfo("room_header", _columnsRoomHeader, _foreignKeysRoomHeader, _indicesRoomHeader);
        final TableInfo _existingRoomHeader = TableInfo.read(db, "room_header");
        if (!_infoRoomHeader.equals(_existingRoomHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "room_header(at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomHeader).\n"
                  + " Expected:\n" + _infoRoomHeader + "\n"
                  + " Found:\n" + _existingRoomHeader);
        }
        // conference_room is NOT NULL at key position 0, while beaconRegionId, declared second, is
        // checked as the key.
        final HashMap<String, TableInfo.Column> _columnsRoomBeaconRegion = new HashMap<String, TableInfo.Column>(9);
        _columnsRoomBeaconRegion.put("conference_room", new TableInfo.Column("conference_room", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomBeaconRegion.put("beaconRegionId", new TableInfo.Column("beaconRegionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomBeaconRegion.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomBeaconRegion.put("major", new TableInfo.Column("major", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomBeaconRegion.put("minor", new TableInfo.Column("minor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomBeaconRegion.put("distance", new TableInfo.Column("distance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomBeaconRegion.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomBeaconRegion.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomBeaconRegion.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRoomBeaconRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRoomBeaconRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRoomBeaconRegion = new TableInfo("room_beacon_region", _columnsRoomBeaconRegion, _foreignKeysRoomBeaconRegion, _indicesRoomBeaconRegion);
        final TableInfo _existingRoomBeaconRegion = TableInfo.read(db, "room_beacon_region");
        if (!_infoRoomBeaconRegion.equals(_existingRoomBeaconRegion)) {
          return new RoomOpenHelper.ValidationResult(false, "room_beacon_region(at.fenvaria.eventbert.data.agendaitem.RoomBeaconRegion).\n"
                  + " Expected:\n" + _infoRoomBeaconRegion + "\n"
                  + " Found:\n" + _existingRoomBeaconRegion);
        }
        // The columns are roomId and beaconRegionId at positions 1 and 2, even though the table
        // name mentions agenda items.
        final HashMap<String, TableInfo.Column> _columnsAgendaItemRoomBeaconRegionCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsAgendaItemRoomBeaconRegionCrossReference.put("roomId", new TableInfo.Column("roomId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAgendaItemRoomBeaconRegionCrossReference.put("beaconRegionId", new TableInfo.Column("beaconRegionId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAgendaItemRoomBeaconRegionCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysAgendaItemRoomBeaconRegionCrossReference.add(new TableInfo.ForeignKey("room_header", "NO ACTION", "NO ACTION", Arrays.asList("roomId"), Arrays.asList("roomId")));
        // The beacon side must reference room_beacon_region, not beacon_region, so a link needs
        // its beaconRegionId present in the room beacon table.
        _foreignKeysAgendaItemRoomBeaconRegionCrossReference.add(new TableInfo.ForeignKey("room_beacon_region", "NO ACTION", "NO ACTION", Arrays.asList("beaconRegionId"), Arrays.asList("beaconRegionId")));
        final HashSet<TableInfo.Index> _indicesAgendaItemRoomBeaconRegionCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesAgendaItemRoomBeaconRegionCrossReference.add(new TableInfo.Index("agendaItemRoomBeaconRegionCrossRefIndex", false, Arrays.asList("beaconRegionId", "roomId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoAgendaItemRoomBeaconRegionCrossReference = new TableInfo("AgendaItemRoomBeaconRegionCrossReference", _columnsAgendaItemRoomBeaconRegionCrossReference, _foreignKeysAgendaItemRoomBeaconRegionCrossReference, _indicesAgendaItemRoomBeaconRegionCrossReference);
        final TableInfo _existingAgendaItemRoomBeaconRegionCrossReference = TableInfo.read(db, "AgendaItemRoomBeaconRegionCrossReference");
        if (!_infoAgendaItemRoomBeaconRegionCrossReference.equals(_existingAgendaItemRoomBeaconRegionCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "AgendaItemRoomBeaconRegionCrossReference(at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomBeaconRegionCrossReference).\n"
                  + " Expected:\n" + _infoAgendaItemRoomBeaconRegionCrossReference + "\n"
                  + " Found:\n" + _existingAgendaItemRoomBeaconRegionCrossReference);
        }
        // Beacon region check. All 8 columns are NOT NULL and there are no foreign keys or
        // indexes.
        final HashMap<String, TableInfo.Column> _columnsBeaconRegion = new HashMap<String, TableInfo.Column>(8);
        _columnsBeaconRegion.put("beaconRegionId", new TableInfo.Column("beaconRegionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconRegion.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconRegion.put("major", new TableInfo.Column("major", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconRegion.put("minor", new TableInfo.Column("minor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconRegion.put("distance", new TableInfo.Column("distance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconRegion.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconRegion.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBeaconRegion.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeaconRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeaconRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeaconRegion = new TableInfo("beacon_region", _columnsBeaconRegion, _foreignKeysBeaconRegion, _indicesBeaconRegion);
        final TableInfo _existingBeaconRegion = TableInfo.read(db, "beacon_region");
        if (!_infoBeaconRegion.equals(_existingBeaconRegion)) {
          return new RoomOpenHelper.ValidationResult(false, "beacon_region(at.fenvaria.eventbert.data.agendaitem.BeaconRegion).\n"
                  + " Expected:\n" + _infoBeaconRegion + "\n"
                  + " Found:\n" + _existingBeaconRegion);
        }
        // Quiz check with 7 columns. image and challenges are the only nullable ones.
        final HashMap<String, TableInfo.Column> _columnsQuiz = new HashMap<String, TableInfo.Column>(7);
        _columnsQuiz.put("quizId", new TableInfo.Column("quizId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("success_level", new TableInfo.Column("success_level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("challenges", new TableInfo.Column("challenges", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuiz.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuiz = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuiz = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuiz = new TableInfo("quiz", _columnsQuiz, _foreignKeysQuiz, _indicesQuiz);
        final TableInfo _existingQuiz = TableInfo.read(db, "quiz");
        if (!_infoQuiz.equals(_existingQuiz)) {
          return new RoomOpenHelper.ValidationResult(false, "quiz(at.fenvaria.eventbert.data.Quiz).\n"
                  + " Expected:\n" + _infoQuiz + "\n"
                  + " Found:\n" + _existingQuiz);
        }
        // 45 expected columns: 17 of the challenge's own columns with notNull true, followed by
        // four prefixed groups of 6, 6, 8 and 8 columns with notNull false.
        final HashMap<String, TableInfo.Column> _columnsChallenge = new HashMap<String, TableInfo.Column>(45);
        _columnsChallenge.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("getReadyMessage", new TableInfo.Column("getReadyMessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("hideTitle", new TableInfo.Column("hideTitle", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("question", new TableInfo.Column("question", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("points", new TableInfo.Column("points", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("seqnbr", new TableInfo.Column("seqnbr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("successMessage", new TableInfo.Column("successMessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("failMessage", new TableInfo.Column("failMessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("hints", new TableInfo.Column("hints", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("estimation_answers", new TableInfo.Column("estimation_answers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("choices", new TableInfo.Column("choices", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("answers", new TableInfo.Column("answers", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From here on every column is nullable, so a challenge without an active region passes
        // validation with null in all six active_region_ columns, unlike the region table's own
        // NOT NULL columns.
        _columnsChallenge.put("active_region_id", new TableInfo.Column("active_region_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_region_latitude", new TableInfo.Column("active_region_latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_region_longitude", new TableInfo.Column("active_region_longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_region_range", new TableInfo.Column("active_region_range", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_region_address", new TableInfo.Column("active_region_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_region_challenge", new TableInfo.Column("active_region_challenge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("anser_region_id", new TableInfo.Column("anser_region_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("anser_region_latitude", new TableInfo.Column("anser_region_latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("anser_region_longitude", new TableInfo.Column("anser_region_longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("anser_region_range", new TableInfo.Column("anser_region_range", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("anser_region_address", new TableInfo.Column("anser_region_address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("anser_region_challenge", new TableInfo.Column("anser_region_challenge", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The beacon groups repeat the beacon_region columns with a prefix, all nullable here.
        _columnsChallenge.put("active_beacon_beaconRegionId", new TableInfo.Column("active_beacon_beaconRegionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_beacon_uuid", new TableInfo.Column("active_beacon_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_beacon_major", new TableInfo.Column("active_beacon_major", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_beacon_minor", new TableInfo.Column("active_beacon_minor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_beacon_distance", new TableInfo.Column("active_beacon_distance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_beacon_created_at", new TableInfo.Column("active_beacon_created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_beacon_updated_at", new TableInfo.Column("active_beacon_updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("active_beacon_deleted", new TableInfo.Column("active_beacon_deleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("answer_region_beaconRegionId", new TableInfo.Column("answer_region_beaconRegionId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("answer_region_uuid", new TableInfo.Column("answer_region_uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("answer_region_major", new TableInfo.Column("answer_region_major", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("answer_region_minor", new TableInfo.Column("answer_region_minor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("answer_region_distance", new TableInfo.Column("answer_region_distance", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("answer_region_created_at", new TableInfo.Column("answer_region_created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("answer_region_updated_at", new TableInfo.Column("answer_region_updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallenge.put("answer_region_deleted", new TableInfo.Column("answer_region_deleted", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChallenge = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChallenge = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChallenge = new TableInfo("challenge", _columnsChallenge, _foreignKeysChallenge, _indicesChallenge);
        final TableInfo _existingChallenge = TableInfo.read(db, "challenge");
        if (!_infoChallenge.equals(_existingChallenge)) {
          return new RoomOpenHelper.ValidationResult(false, "challenge(at.fenvaria.eventbert.data.Challenge).\n"
                  + " Expected:\n" + _infoChallenge + "\n"
                  + " Found:\n" + _existingChallenge);
        }
        // Region check. All six columns, including challenge, are NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsRegion = new HashMap<String, TableInfo.Column>(6);
        _columnsRegion.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegion.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegion.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegion.put("range", new TableInfo.Column("range", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegion.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegion.put("challenge", new TableInfo.Column("challenge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegion = new TableInfo("region", _columnsRegion, _foreignKeysRegion, _indicesRegion);
        final TableInfo _existingRegion = TableInfo.read(db, "region");
        if (!_infoRegion.equals(_existingRegion)) {
          return new RoomOpenHelper.ValidationResult(false, "region(at.fenvaria.eventbert.data.Region).\n"
                  + " Expected:\n" + _infoRegion + "\n"
                  + " Found:\n" + _existingRegion);
        }
        // challenge is NOT NULL at key position 0, and beaconRegionId is the key.
        final HashMap<String, TableInfo.Column> _columnsChallengeBeaconRegion = new HashMap<String, TableInfo.Column>(9);
        _columnsChallengeBeaconRegion.put("challenge", new TableInfo.Column("challenge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeBeaconRegion.put("beaconRegionId", new TableInfo.Column("beaconRegionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeBeaconRegion.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeBeaconRegion.put("major", new TableInfo.Column("major", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeBeaconRegion.put("minor", new TableInfo.Column("minor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeBeaconRegion.put("distance", new TableInfo.Column("distance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeBeaconRegion.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeBeaconRegion.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChallengeBeaconRegion.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChallengeBeaconRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChallengeBeaconRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChallengeBeaconRegion = new TableInfo("challenge_beacon_region", _columnsChallengeBeaconRegion, _foreignKeysChallengeBeaconRegion, _indicesChallengeBeaconRegion);
        final TableInfo _existingChallengeBeaconRegion = TableInfo.read(db, "challenge_beacon_region");
        if (!_infoChallengeBeaconRegion.equals(_existingChallengeBeaconRegion)) {
          return new RoomOpenHelper.ValidationResult(false, "challenge_beacon_region(at.fenvaria.eventbert.data.ChallengeBeaconRegion).\n"
                  + " Expected:\n" + _infoChallengeBeaconRegion + "\n"
                  + " Found:\n" + _existingChallengeBeaconRegion);
        }
        // Estimation answer check: REAL bounds and integer points, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsEstimationAnswer = new HashMap<String, TableInfo.Column>(5);
        _columnsEstimationAnswer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEstimationAnswer.put("minValue", new TableInfo.Column("minValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEstimationAnswer.put("maxValue", new TableInfo.Column("maxValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEstimationAnswer.put("points", new TableInfo.Column("points", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEstimationAnswer.put("challenge", new TableInfo.Column("challenge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEstimationAnswer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEstimationAnswer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEstimationAnswer = new TableInfo("estimation_answer", _columnsEstimationAnswer, _foreignKeysEstimationAnswer, _indicesEstimationAnswer);
        final TableInfo _existingEstimationAnswer = TableInfo.read(db, "estimation_answer");
        if (!_infoEstimationAnswer.equals(_existingEstimationAnswer)) {
          return new RoomOpenHelper.ValidationResult(false, "estimation_answer(at.fenvaria.eventbert.data.EstimationAnswer).\n"
                  + " Expected:\n" + _infoEstimationAnswer + "\n"
                  + " Found:\n" + _existingEstimationAnswer);
        }
        // Choice check with 4 NOT NULL columns and no foreign keys.
        final HashMap<String, TableInfo.Column> _columnsChoice = new HashMap<String, TableInfo.Column>(4);
        _columnsChoice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChoice.put("choice", new TableInfo.Column("choice", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChoice.put("accepted", new TableInfo.Column("accepted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChoice.put("challenge", new TableInfo.Column("challenge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChoice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChoice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChoice = new TableInfo("choice", _columnsChoice, _foreignKeysChoice, _indicesChoice);
        final TableInfo _existingChoice = TableInfo.read(db, "choice");
        if (!_infoChoice.equals(_existingChoice)) {
          return new RoomOpenHelper.ValidationResult(false, "choice(at.fenvaria.eventbert.data.Choice).\n"
                  + " Expected:\n" + _infoChoice + "\n"
                  + " Found:\n" + _existingChoice);
        }
        // Answer check with 3 NOT NULL columns.
        final HashMap<String, TableInfo.Column> _columnsAnswer = new HashMap<String, TableInfo.Column>(3);
        _columnsAnswer.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswer.put("answer", new TableInfo.Column("answer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAnswer.put("challenge", new TableInfo.Column("challenge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnswer = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnswer = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnswer = new TableInfo("answer", _columnsAnswer, _foreignKeysAnswer, _indicesAnswer);
        final TableInfo _existingAnswer = TableInfo.read(db, "answer");
        if (!_infoAnswer.equals(_existingAnswer)) {
          return new RoomOpenHelper.ValidationResult(false, "answer(at.fenvaria.eventbert.data.Answer).\n"
                  + " Expected:\n" + _infoAnswer + "\n"
                  + " Found:\n" + _existingAnswer);
        }
        // Hint check with 4 NOT NULL columns.
        final HashMap<String, TableInfo.Column> _columnsHint = new HashMap<String, TableInfo.Column>(4);
        _columnsHint.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHint.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHint.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHint.put("challenge", new TableInfo.Column("challenge", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHint = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHint = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHint = new TableInfo("hint", _columnsHint, _foreignKeysHint, _indicesHint);
        final TableInfo _existingHint = TableInfo.read(db, "hint");
        if (!_infoHint.equals(_existingHint)) {
          return new RoomOpenHelper.ValidationResult(false, "hint(at.fenvaria.eventbert.data.Hint).\n"
                  + " Expected:\n" + _infoHint + "\n"
                  + " Found:\n" + _existingHint);
        }
        // Collection header check. headerImg and required_content_collections are the nullable
        // columns.
        final HashMap<String, TableInfo.Column> _columnsCollectionHeader = new HashMap<String, TableInfo.Column>(7);
        _columnsCollectionHeader.put("collectionId", new TableInfo.Column("collectionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionHeader.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionHeader.put("contentCollectionUrl", new TableInfo.Column("contentCollectionUrl", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionHeader.put("headerImg", new TableInfo.Column("headerImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionHeader.put("numPages", new TableInfo.Column("numPages", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionHeader.put("required_content_collections", new TableInfo.Column("required_content_collections", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionHeader.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollectionHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCollectionHeader = new TableInfo("collection_header", _columnsCollectionHeader, _foreignKeysCollectionHeader, _indicesCollectionHeader);
        final TableInfo _existingCollectionHeader = TableInfo.read(db, "collection_header");
        if (!_infoCollectionHeader.equals(_existingCollectionHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "collection_header(at.fenvaria.eventbert.data.collection.CollectionHeader).\n"
                  + " Expected:\n" + _infoCollectionHeader + "\n"
                  + " Found:\n" + _existingCollectionHeader);
        }
        // Collection to quiz link check with foreign keys into collection_header and quiz.
        final HashMap<String, TableInfo.Column> _columnsCollectionQuizCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsCollectionQuizCrossReference.put("collectionId", new TableInfo.Column("collectionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCollectionQuizCrossReference.put("quizId", new TableInfo.Column("quizId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollectionQuizCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysCollectionQuizCrossReference.add(new TableInfo.ForeignKey("collection_header", "NO ACTION", "NO ACTION", Arrays.asList("collectionId"), Arrays.asList("collectionId")));
        _foreignKeysCollectionQuizCrossReference.add(new TableInfo.ForeignKey("quiz", "NO ACTION", "NO ACTION", Arrays.asList("quizId"), Arrays.asList("quizId")));
        final HashSet<TableInfo.Index> _indicesCollectionQuizCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesCollectionQuizCrossReference.add(new TableInfo.Index("collectionQuizCrossRefIndex", false, Arrays.asList("quizId", "collectionId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoCollectionQuizCrossReference = new TableInfo("CollectionQuizCrossReference", _columnsCollectionQuizCrossReference, _foreignKeysCollectionQuizCrossReference, _indicesCollectionQuizCrossReference);
        final TableInfo _existingCollectionQuizCrossReference = TableInfo.read(db, "CollectionQuizCrossReference");
        if (!_infoCollectionQuizCrossReference.equals(_existingCollectionQuizCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "CollectionQuizCrossReference(at.fenvaria.eventbert.data.collection.CollectionQuizCrossReference).\n"
                  + " Expected:\n" + _infoCollectionQuizCrossReference + "\n"
                  + " Found:\n" + _existingCollectionQuizCrossReference);
        }
        // Calendar header check with 6 columns. headerImg and icon may be null.
        final HashMap<String, TableInfo.Column> _columnsEventbertcalendarHeader = new HashMap<String, TableInfo.Column>(6);
        _columnsEventbertcalendarHeader.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventbertcalendarHeader.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventbertcalendarHeader.put("headerImg", new TableInfo.Column("headerImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventbertcalendarHeader.put("icon", new TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventbertcalendarHeader.put("seqnbr", new TableInfo.Column("seqnbr", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventbertcalendarHeader.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventbertcalendarHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventbertcalendarHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventbertcalendarHeader = new TableInfo("eventbertcalendar_header", _columnsEventbertcalendarHeader, _foreignKeysEventbertcalendarHeader, _indicesEventbertcalendarHeader);
        final TableInfo _existingEventbertcalendarHeader = TableInfo.read(db, "eventbertcalendar_header");
        if (!_infoEventbertcalendarHeader.equals(_existingEventbertcalendarHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "eventbertcalendar_header(at.fenvaria.eventbert.data.calendar.EventbertCalendarHeader).\n"
                  + " Expected:\n" + _infoEventbertcalendarHeader + "\n"
                  + " Found:\n" + _existingEventbertcalendarHeader);
        }
        // Calendar to event link check. No foreign keys are expected, and the index starts with
        // calendarEventId.
        final HashMap<String, TableInfo.Column> _columnsEventbertCalendarCalendarEventCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsEventbertCalendarCalendarEventCrossReference.put("calendarId", new TableInfo.Column("calendarId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEventbertCalendarCalendarEventCrossReference.put("calendarEventId", new TableInfo.Column("calendarEventId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventbertCalendarCalendarEventCrossReference = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventbertCalendarCalendarEventCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesEventbertCalendarCalendarEventCrossReference.add(new TableInfo.Index("eventbertCalendarCalendarEventCrossRefIndex", false, Arrays.asList("calendarEventId", "calendarId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoEventbertCalendarCalendarEventCrossReference = new TableInfo("EventbertCalendarCalendarEventCrossReference", _columnsEventbertCalendarCalendarEventCrossReference, _foreignKeysEventbertCalendarCalendarEventCrossReference, _indicesEventbertCalendarCalendarEventCrossReference);
        final TableInfo _existingEventbertCalendarCalendarEventCrossReference = TableInfo.read(db, "EventbertCalendarCalendarEventCrossReference");
        if (!_infoEventbertCalendarCalendarEventCrossReference.equals(_existingEventbertCalendarCalendarEventCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "EventbertCalendarCalendarEventCrossReference(at.fenvaria.eventbert.data.calendar.EventbertCalendarCalendarEventCrossReference).\n"
                  + " Expected:\n" + _infoEventbertCalendarCalendarEventCrossReference + "\n"
                  + " Found:\n" + _existingEventbertCalendarCalendarEventCrossReference);
        }
        // Calendar event check. startDate and endDate are nullable TEXT.
        final HashMap<String, TableInfo.Column> _columnsCalendareventHeader = new HashMap<String, TableInfo.Column>(6);
        _columnsCalendareventHeader.put("calendarEventId", new TableInfo.Column("calendarEventId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendareventHeader.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendareventHeader.put("startDate", new TableInfo.Column("startDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendareventHeader.put("endDate", new TableInfo.Column("endDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendareventHeader.put("allDay", new TableInfo.Column("allDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendareventHeader.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendareventHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCalendareventHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCalendareventHeader = new TableInfo("calendarevent_header", _columnsCalendareventHeader, _foreignKeysCalendareventHeader, _indicesCalendareventHeader);
        final TableInfo _existingCalendareventHeader = TableInfo.read(db, "calendarevent_header");
        if (!_infoCalendareventHeader.equals(_existingCalendareventHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "calendarevent_header(at.fenvaria.eventbert.data.calendar.CalendarEventHeader).\n"
                  + " Expected:\n" + _infoCalendareventHeader + "\n"
                  + " Found:\n" + _existingCalendareventHeader);
        }
        // Calendar event to content link check with both foreign keys expected.
        final HashMap<String, TableInfo.Column> _columnsCalendarEventContentCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsCalendarEventContentCrossReference.put("calendarEventId", new TableInfo.Column("calendarEventId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCalendarEventContentCrossReference.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCalendarEventContentCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysCalendarEventContentCrossReference.add(new TableInfo.ForeignKey("calendarevent_header", "NO ACTION", "NO ACTION", Arrays.asList("calendarEventId"), Arrays.asList("calendarEventId")));
        _foreignKeysCalendarEventContentCrossReference.add(new TableInfo.ForeignKey("content", "NO ACTION", "NO ACTION", Arrays.asList("contentId"), Arrays.asList("contentId")));
        final HashSet<TableInfo.Index> _indicesCalendarEventContentCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesCalendarEventContentCrossReference.add(new TableInfo.Index("calendarEventContentCrossRefIndex", false, Arrays.asList("contentId", "calendarEventId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoCalendarEventContentCrossReference = new TableInfo("CalendarEventContentCrossReference", _columnsCalendarEventContentCrossReference, _foreignKeysCalendarEventContentCrossReference, _indicesCalendarEventContentCrossReference);
        final TableInfo _existingCalendarEventContentCrossReference = TableInfo.read(db, "CalendarEventContentCrossReference");
        if (!_infoCalendarEventContentCrossReference.equals(_existingCalendarEventContentCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "CalendarEventContentCrossReference(at.fenvaria.eventbert.data.calendar.CalendarEventContentCrossReference).\n"
                  + " Expected:\n" + _infoCalendarEventContentCrossReference + "\n"
                  + " Found:\n" + _existingCalendarEventContentCrossReference);
        }
        // Blog header check with 4 columns.
        final HashMap<String, TableInfo.Column> _columnsBlogHeader = new HashMap<String, TableInfo.Column>(4);
        _columnsBlogHeader.put("blogId", new TableInfo.Column("blogId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlogHeader.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlogHeader.put("headerImg", new TableInfo.Column("headerImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlogHeader.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlogHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlogHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlogHeader = new TableInfo("blog_header", _columnsBlogHeader, _foreignKeysBlogHeader, _indicesBlogHeader);
        final TableInfo _existingBlogHeader = TableInfo.read(db, "blog_header");
        if (!_infoBlogHeader.equals(_existingBlogHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "blog_header(at.fenvaria.eventbert.data.blog.BlogHeader).\n"
                  + " Expected:\n" + _infoBlogHeader + "\n"
                  + " Found:\n" + _existingBlogHeader);
        }
        // Blog to content link check with both foreign keys expected.
        final HashMap<String, TableInfo.Column> _columnsBlogContentCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsBlogContentCrossReference.put("blogId", new TableInfo.Column("blogId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlogContentCrossReference.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlogContentCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysBlogContentCrossReference.add(new TableInfo.ForeignKey("blog_header", "NO ACTION", "NO ACTION", Arrays.asList("blogId"), Arrays.asList("blogId")));
        _foreignKeysBlogContentCrossReference.add(new TableInfo.ForeignKey("content", "NO ACTION", "NO ACTION", Arrays.asList("contentId"), Arrays.asList("contentId")));
        final HashSet<TableInfo.Index> _indicesBlogContentCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesBlogContentCrossReference.add(new TableInfo.Index("blogContentCrossRefIndex", false, Arrays.asList("contentId", "blogId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoBlogContentCrossReference = new TableInfo("BlogContentCrossReference", _columnsBlogContentCrossReference, _foreignKeysBlogContentCrossReference, _indicesBlogContentCrossReference);
        final TableInfo _existingBlogContentCrossReference = TableInfo.read(db, "BlogContentCrossReference");
        if (!_infoBlogContentCrossReference.equals(_existingBlogContentCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "BlogContentCrossReference(at.fenvaria.eventbert.data.blog.BlogContentCrossReference).\n"
                  + " Expected:\n" + _infoBlogContentCrossReference + "\n"
                  + " Found:\n" + _existingBlogContentCrossReference);
        }
        // Marketplace header check. There is no deleted column, unlike most other header tables.
        final HashMap<String, TableInfo.Column> _columnsMarketplaceHeader = new HashMap<String, TableInfo.Column>(4);
        _columnsMarketplaceHeader.put("marketPlaceId", new TableInfo.Column("marketPlaceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceHeader.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceHeader.put("headerImg", new TableInfo.Column("headerImg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceHeader.put("searchableCustomFields", new TableInfo.Column("searchableCustomFields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarketplaceHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarketplaceHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMarketplaceHeader = new TableInfo("marketplace_header", _columnsMarketplaceHeader, _foreignKeysMarketplaceHeader, _indicesMarketplaceHeader);
        final TableInfo _existingMarketplaceHeader = TableInfo.read(db, "marketplace_header");
        if (!_infoMarketplaceHeader.equals(_existingMarketplaceHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "marketplace_header(at.fenvaria.eventbert.data.marketplace.MarketPlaceHeader).\n"
                  + " Expected:\n" + _infoMarketplaceHeader + "\n"
                  + " Found:\n" + _existingMarketplaceHeader);
        }
        // Marketplace posting check with 16 columns. Only publishDate, unpublishDate, details and
        // customFields are nullable.
        final HashMap<String, TableInfo.Column> _columnsMarketplaceposting = new HashMap<String, TableInfo.Column>(16);
        _columnsMarketplaceposting.put("marketPlacePostingId", new TableInfo.Column("marketPlacePostingId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("created_at", new TableInfo.Column("created_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("updated_at", new TableInfo.Column("updated_at", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("headerImg", new TableInfo.Column("headerImg", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("publishDate", new TableInfo.Column("publishDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("unpublishDate", new TableInfo.Column("unpublishDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("searchableFullText", new TableInfo.Column("searchableFullText", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("sortString", new TableInfo.Column("sortString", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("eventApp", new TableInfo.Column("eventApp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("owner", new TableInfo.Column("owner", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("marketPlace", new TableInfo.Column("marketPlace", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("details", new TableInfo.Column("details", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketplaceposting.put("customFields", new TableInfo.Column("customFields", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarketplaceposting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarketplaceposting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMarketplaceposting = new TableInfo("marketplaceposting", _columnsMarketplaceposting, _foreignKeysMarketplaceposting, _indicesMarketplaceposting);
        final TableInfo _existingMarketplaceposting = TableInfo.read(db, "marketplaceposting");
        if (!_infoMarketplaceposting.equals(_existingMarketplaceposting)) {
          return new RoomOpenHelper.ValidationResult(false, "marketplaceposting(at.fenvaria.eventbert.data.marketplace.MarketPlacePosting).\n"
                  + " Expected:\n" + _infoMarketplaceposting + "\n"
                  + " Found:\n" + _existingMarketplaceposting);
        }
        // Marketplace to posting link check with foreign keys into both parent tables.
        final HashMap<String, TableInfo.Column> _columnsMarketPlacePostingCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsMarketPlacePostingCrossReference.put("marketPlaceId", new TableInfo.Column("marketPlaceId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketPlacePostingCrossReference.put("marketPlacePostingId", new TableInfo.Column("marketPlacePostingId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarketPlacePostingCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysMarketPlacePostingCrossReference.add(new TableInfo.ForeignKey("marketplace_header", "NO ACTION", "NO ACTION", Arrays.asList("marketPlaceId"), Arrays.asList("marketPlaceId")));
        _foreignKeysMarketPlacePostingCrossReference.add(new TableInfo.ForeignKey("marketplaceposting", "NO ACTION", "NO ACTION", Arrays.asList("marketPlacePostingId"), Arrays.asList("marketPlacePostingId")));
        final HashSet<TableInfo.Index> _indicesMarketPlacePostingCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesMarketPlacePostingCrossReference.add(new TableInfo.Index("marketPlacePostingCrossRefIndex", false, Arrays.asList("marketPlacePostingId", "marketPlaceId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoMarketPlacePostingCrossReference = new TableInfo("MarketPlacePostingCrossReference", _columnsMarketPlacePostingCrossReference, _foreignKeysMarketPlacePostingCrossReference, _indicesMarketPlacePostingCrossReference);
        final TableInfo _existingMarketPlacePostingCrossReference = TableInfo.read(db, "MarketPlacePostingCrossReference");
        if (!_infoMarketPlacePostingCrossReference.equals(_existingMarketPlacePostingCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "MarketPlacePostingCrossReference(at.fenvaria.eventbert.data.marketplace.MarketPlacePostingCrossReference).\n"
                  + " Expected:\n" + _infoMarketPlacePostingCrossReference + "\n"
                  + " Found:\n" + _existingMarketPlacePostingCrossReference);
        }
        // Map view item header check with 14 columns. The coordinates, range and deleted flag are
        // NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsMapviewitemHeader = new HashMap<String, TableInfo.Column>(14);
        _columnsMapviewitemHeader.put("mapViewItemId", new TableInfo.Column("mapViewItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("range", new TableInfo.Column("range", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("onLeaveMessage", new TableInfo.Column("onLeaveMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("onEnterMessage", new TableInfo.Column("onEnterMessage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("publishDate", new TableInfo.Column("publishDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("unpublishDate", new TableInfo.Column("unpublishDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapviewitemHeader.put("map_view_pin_color", new TableInfo.Column("map_view_pin_color", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMapviewitemHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMapviewitemHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMapviewitemHeader = new TableInfo("mapviewitem_header", _columnsMapviewitemHeader, _foreignKeysMapviewitemHeader, _indicesMapviewitemHeader);
        final TableInfo _existingMapviewitemHeader = TableInfo.read(db, "mapviewitem_header");
        if (!_infoMapviewitemHeader.equals(_existingMapviewitemHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "mapviewitem_header(at.fenvaria.eventbert.data.mapviewitem.MapViewItemHeader).\n"
                  + " Expected:\n" + _infoMapviewitemHeader + "\n"
                  + " Found:\n" + _existingMapviewitemHeader);
        }
        // Map view item to content link check with both foreign keys expected.
        final HashMap<String, TableInfo.Column> _columnsMapViewItemContentCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsMapViewItemContentCrossReference.put("mapViewItemId", new TableInfo.Column("mapViewItemId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMapViewItemContentCrossReference.put("contentId", new TableInfo.Column("contentId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMapViewItemContentCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysMapViewItemContentCrossReference.add(new TableInfo.ForeignKey("mapviewitem_header", "NO ACTION", "NO ACTION", Arrays.asList("mapViewItemId"), Arrays.asList("mapViewItemId")));
        _foreignKeysMapViewItemContentCrossReference.add(new TableInfo.ForeignKey("content", "NO ACTION", "NO ACTION", Arrays.asList("contentId"), Arrays.asList("contentId")));
        final HashSet<TableInfo.Index> _indicesMapViewItemContentCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesMapViewItemContentCrossReference.add(new TableInfo.Index("mapViewItemContentCrossRefIndex", false, Arrays.asList("contentId", "mapViewItemId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoMapViewItemContentCrossReference = new TableInfo("MapViewItemContentCrossReference", _columnsMapViewItemContentCrossReference, _foreignKeysMapViewItemContentCrossReference, _indicesMapViewItemContentCrossReference);
        final TableInfo _existingMapViewItemContentCrossReference = TableInfo.read(db, "MapViewItemContentCrossReference");
        if (!_infoMapViewItemContentCrossReference.equals(_existingMapViewItemContentCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "MapViewItemContentCrossReference(at.fenvaria.eventbert.data.mapviewitem.MapViewItemContentCrossReference).\n"
                  + " Expected:\n" + _infoMapViewItemContentCrossReference + "\n"
                  + " Found:\n" + _existingMapViewItemContentCrossReference);
        }
        // Timeline header check. Only timelineId is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTimelineHeader = new HashMap<String, TableInfo.Column>(4);
        _columnsTimelineHeader.put("timelineId", new TableInfo.Column("timelineId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineHeader.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineHeader.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineHeader.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelineHeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimelineHeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimelineHeader = new TableInfo("timeline_header", _columnsTimelineHeader, _foreignKeysTimelineHeader, _indicesTimelineHeader);
        final TableInfo _existingTimelineHeader = TableInfo.read(db, "timeline_header");
        if (!_infoTimelineHeader.equals(_existingTimelineHeader)) {
          return new RoomOpenHelper.ValidationResult(false, "timeline_header(at.fenvaria.eventbert.data.timeline.TimelineHeader).\n"
                  + " Expected:\n" + _infoTimelineHeader + "\n"
                  + " Found:\n" + _existingTimelineHeader);
        }
        // Timeline posting check with 12 columns. id is NOT NULL at key position 0 while
        // timelinePostingId is the key.
        final HashMap<String, TableInfo.Column> _columnsTimelinePosting = new HashMap<String, TableInfo.Column>(12);
        _columnsTimelinePosting.put("timelinePostingId", new TableInfo.Column("timelinePostingId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("parent", new TableInfo.Column("parent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("image", new TableInfo.Column("image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePosting.put("profile_img", new TableInfo.Column("profile_img", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelinePosting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimelinePosting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimelinePosting = new TableInfo("timeline_posting", _columnsTimelinePosting, _foreignKeysTimelinePosting, _indicesTimelinePosting);
        final TableInfo _existingTimelinePosting = TableInfo.read(db, "timeline_posting");
        if (!_infoTimelinePosting.equals(_existingTimelinePosting)) {
          return new RoomOpenHelper.ValidationResult(false, "timeline_posting(at.fenvaria.eventbert.data.timeline.TimelinePosting).\n"
                  + " Expected:\n" + _infoTimelinePosting + "\n"
                  + " Found:\n" + _existingTimelinePosting);
        }
        // Timeline to posting link check with foreign keys into timeline_header and
        // timeline_posting.
        final HashMap<String, TableInfo.Column> _columnsTimelinePostingCrossReference = new HashMap<String, TableInfo.Column>(2);
        _columnsTimelinePostingCrossReference.put("timelineId", new TableInfo.Column("timelineId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelinePostingCrossReference.put("timelinePostingId", new TableInfo.Column("timelinePostingId", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelinePostingCrossReference = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysTimelinePostingCrossReference.add(new TableInfo.ForeignKey("timeline_header", "NO ACTION", "NO ACTION", Arrays.asList("timelineId"), Arrays.asList("timelineId")));
        _foreignKeysTimelinePostingCrossReference.add(new TableInfo.ForeignKey("timeline_posting", "NO ACTION", "NO ACTION", Arrays.asList("timelinePostingId"), Arrays.asList("timelinePostingId")));
        final HashSet<TableInfo.Index> _indicesTimelinePostingCrossReference = new HashSet<TableInfo.Index>(1);
        _indicesTimelinePostingCrossReference.add(new TableInfo.Index("timelinePostingCrossRefIndex", false, Arrays.asList("timelinePostingId", "timelineId"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoTimelinePostingCrossReference = new TableInfo("TimelinePostingCrossReference", _columnsTimelinePostingCrossReference, _foreignKeysTimelinePostingCrossReference, _indicesTimelinePostingCrossReference);
        final TableInfo _existingTimelinePostingCrossReference = TableInfo.read(db, "TimelinePostingCrossReference");
        if (!_infoTimelinePostingCrossReference.equals(_existingTimelinePostingCrossReference)) {
          return new RoomOpenHelper.ValidationResult(false, "TimelinePostingCrossReference(at.fenvaria.eventbert.data.timeline.TimelinePostingCrossReference).\n"
                  + " Expected:\n" + _infoTimelinePostingCrossReference + "\n"
                  + " Found:\n" + _existingTimelinePostingCrossReference);
        }
        // Timeline reaction check. posting and author are required integers with no expected
        // foreign keys.
        final HashMap<String, TableInfo.Column> _columnsTimelineReaction = new HashMap<String, TableInfo.Column>(7);
        _columnsTimelineReaction.put("timelineReactionId", new TableInfo.Column("timelineReactionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineReaction.put("posting", new TableInfo.Column("posting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineReaction.put("author", new TableInfo.Column("author", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineReaction.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineReaction.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineReaction.put("created_at", new TableInfo.Column("created_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTimelineReaction.put("updated_at", new TableInfo.Column("updated_at", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTimelineReaction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTimelineReaction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTimelineReaction = new TableInfo("timeline_reaction", _columnsTimelineReaction, _foreignKeysTimelineReaction, _indicesTimelineReaction);
        final TableInfo _existingTimelineReaction = TableInfo.read(db, "timeline_reaction");
        if (!_infoTimelineReaction.equals(_existingTimelineReaction)) {
          return new RoomOpenHelper.ValidationResult(false, "timeline_reaction(at.fenvaria.eventbert.data.timeline.TimelineReaction).\n"
                  + " Expected:\n" + _infoTimelineReaction + "\n"
                  + " Found:\n" + _existingTimelineReaction);
        }
        // Reached only when all 41 tables matched, so the open can continue to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1e0b93c581e01b209ce60cbd352d3d9d", "eb34ef71e2449b49bb02d48fe8e9cf59");
    // The helper configuration joins the callback above to the builder's context and file name.
    // The callback was constructed with the identity hash that createAllTables writes and with a
    // second, legacy hash that RoomOpenHelper also accepts.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder configuration, so the concrete SQLite helper is chosen
    // there rather than in this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Lists the tables whose writes notify observers. Only tables named here can be observed, so a
  // new entity table has to be added to this list as well as to the schema.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema declares no full-text-search tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The 41 names are the entity tables in creation order. room_master_table is left out because
    // it is never observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "menuitem_header","MenuItemBlogCrossReference","MenuItemCalendarCrossReference","MenuItemCollectionCrossReference","MenuItemContentCrossReference","MenuItemQuizCrossReference","styling","notification","content","agendaitem_header","AgendaItemContentCrossReference","AgendaItemRoomCrossReference","room_header","room_beacon_region","AgendaItemRoomBeaconRegionCrossReference","beacon_region","quiz","challenge","region","challenge_beacon_region","estimation_answer","choice","answer","hint","collection_header","CollectionQuizCrossReference","eventbertcalendar_header","EventbertCalendarCalendarEventCrossReference","calendarevent_header","CalendarEventContentCrossReference","blog_header","BlogContentCrossReference","marketplace_header","marketplaceposting","MarketPlacePostingCrossReference","mapviewitem_header","MapViewItemContentCrossReference","timeline_header","timeline_posting","TimelinePostingCrossReference","timeline_reaction");
  }

  // Deletes all rows from every entity table while keeping the schema and the identity hash, then
  // shrinks the file.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // because the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    // The writable database is fetched once and reused, both inside the transaction and for the
    // checkpoint and VACUUM afterwards.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction goes through RoomDatabase rather than _db, so the invalidation tracker is
      // synced and observers are notified when it ends.
      super.beginTransaction();
      // Defers foreign-key checks to commit, so the deletes below may run in any order. Without
      // this, deleting menuitem_header while MenuItemContentCrossReference rows still point at it
      // would fail at once. SQLite resets this setting when the transaction ends.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // menuitem_header is emptied before its content and quiz links. This is allowed only because
      // checking waits until commit, by which point the links are gone too.
      _db.execSQL("DELETE FROM `menuitem_header`");
      _db.execSQL("DELETE FROM `MenuItemBlogCrossReference`");
      _db.execSQL("DELETE FROM `MenuItemCalendarCrossReference`");
      _db.execSQL("DELETE FROM `MenuItemCollectionCrossReference`");
      _db.execSQL("DELETE FROM `MenuItemContentCrossReference`");
      _db.execSQL("DELETE FROM `MenuItemQuizCrossReference`");
      _db.execSQL("DELETE FROM `styling`");
      _db.execSQL("DELETE FROM `notification`");
      // The agenda content links are removed just before content. Content is also referenced by
      // the calendar-event, blog and map links cleared further down, and these still hold
      // references at this point, which is fine under deferral.
      _db.execSQL("DELETE FROM `AgendaItemContentCrossReference`");
      _db.execSQL("DELETE FROM `content`");
      _db.execSQL("DELETE FROM `agendaitem_header`");
      _db.execSQL("DELETE FROM `AgendaItemRoomCrossReference`");
      // The room beacon links are cleared before room_header and room_beacon_region, although
      // deferral would allow either order.
      _db.execSQL("DELETE FROM `AgendaItemRoomBeaconRegionCrossReference`");
      _db.execSQL("DELETE FROM `room_header`");
      _db.execSQL("DELETE FROM `room_beacon_region`");
      _db.execSQL("DELETE FROM `beacon_region`");
      _db.execSQL("DELETE FROM `quiz`");
      // Clearing challenge also removes its embedded region and beacon columns, since those live
      // in the same row.
      _db.execSQL("DELETE FROM `challenge`");
      _db.execSQL("DELETE FROM `region`");
      _db.execSQL("DELETE FROM `challenge_beacon_region`");
      _db.execSQL("DELETE FROM `estimation_answer`");
      _db.execSQL("DELETE FROM `choice`");
      _db.execSQL("DELETE FROM `answer`");
      _db.execSQL("DELETE FROM `hint`");
      // The collection quiz links are cleared after quiz, which leaves dangling references for a
      // moment. This is accepted because nothing is checked before commit.
      _db.execSQL("DELETE FROM `CollectionQuizCrossReference`");
      _db.execSQL("DELETE FROM `collection_header`");
      _db.execSQL("DELETE FROM `eventbertcalendar_header`");
      _db.execSQL("DELETE FROM `EventbertCalendarCalendarEventCrossReference`");
      _db.execSQL("DELETE FROM `CalendarEventContentCrossReference`");
      _db.execSQL("DELETE FROM `calendarevent_header`");
      _db.execSQL("DELETE FROM `BlogContentCrossReference`");
      _db.execSQL("DELETE FROM `blog_header`");
      // The posting links are cleared before both marketplace tables.
      _db.execSQL("DELETE FROM `MarketPlacePostingCrossReference`");
      _db.execSQL("DELETE FROM `marketplace_header`");
      _db.execSQL("DELETE FROM `marketplaceposting`");
      _db.execSQL("DELETE FROM `MapViewItemContentCrossReference`");
      _db.execSQL("DELETE FROM `mapviewitem_header`");
      _db.execSQL("DELETE FROM `TimelinePostingCrossReference`");
      _db.execSQL("DELETE FROM `timeline_header`");
      _db.execSQL("DELETE FROM `timeline_posting`");
      // The last entity table. room_master_table is not in the list, so the stored identity hash
      // survives and the next open still matches.
      _db.execSQL("DELETE FROM `timeline_reaction`");
      // Marks the transaction for commit. If any delete throws first, endTransaction rolls
      // everything back and the tables keep their rows.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back. The deferred foreign-key checks run at this point, and all tables
      // are empty by then, so no violation remains.
      super.endTransaction();
      // The checkpoint returns a result row, so it runs as a query and the cursor is closed at
      // once. FULL copies the write-ahead log back into the main file before VACUUM runs.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If clearAllTables was called within an outer
      // transaction, endTransaction leaves that transaction open and the VACUUM is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the file so the pages freed by the deletes are returned and the file shrinks.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the converter classes its implementation needs. RoomDatabase uses
  // this at startup to match converter instances supplied to the builder with the DAOs that
  // require them.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Created without a capacity and filled with one entry for each of the 19 DAO interfaces.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each list is taken from the DAO implementation's static getRequiredConverters, so this class
    // itself does not decide which converters a DAO needs.
    _typeConvertersMap.put(AgendaItemDao.class, AgendaItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MapViewItemDao.class, MapViewItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MenuItemDao.class, MenuItemDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ContentObjectDao.class, ContentObjectDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AgendaItemRoomDao.class, AgendaItemRoomDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(StylingDao.class, StylingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(QuizDao.class, QuizDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BeaconRegionDao.class, BeaconRegionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CollectionDao.class, CollectionDao_Impl.getRequiredConverters());
    // The two beacon DAOs from the apiclient package are registered the same way as the rest.
    _typeConvertersMap.put(RoomBeaconRegionDao.class, RoomBeaconRegionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ChallengeBeaconRegionDao.class, ChallengeBeaconRegionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(BlogDao.class, BlogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NotificationDao.class, NotificationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalendarDao.class, CalendarDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(CalendarEventDao.class, CalendarEventDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(MarketPlaceDao.class, MarketPlaceDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TimelineDao.class, TimelineDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TimelinePostingDao.class, TimelinePostingDao_Impl.getRequiredConverters());
    // The last entry. A new DAO getter needs a matching entry here for its converters to be
    // checked.
    _typeConvertersMap.put(TimelineReactionDao.class, TimelineReactionDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set, because no auto-migration specs are required by this database.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns no automatic migrations. Version changes depend on migrations or destructive fallback
  // set on the builder.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Arrays.asList over an empty array yields a fixed-size empty list, so a caller trying to add
    // to it gets an UnsupportedOperationException.
    final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  // Returns the single AgendaItemDao_Impl for this database, built on first call with this
  // instance as its database. Double-checked locking: the volatile read skips the lock once the
  // field is set, and the lock is taken only while the field is still null.
  @Override
  public AgendaItemDao agendaItemDao() {
    // Fast path without a lock. Nothing in this class clears the field, so a non-null read is the
    // final instance.
    if (_agendaItemDao != null) {
      return _agendaItemDao;
    } else {
      // Locks on the database object itself, the same monitor every DAO getter here uses, so first
      // calls to different getters briefly wait on one another.
      synchronized(this) {
        // Second check under the lock. Two threads may both have seen null above, and without this
        // re-check the second would overwrite the first thread's instance, leaving callers holding
        // two different DAOs.
        if(_agendaItemDao == null) {
          _agendaItemDao = new AgendaItemDao_Impl(this);
        }
        // Returns from inside the lock, so the caller gets the value as seen under the monitor.
        return _agendaItemDao;
      }
    }
  }

  // Lazily builds and caches the MapViewItemDao, with the same fast path, lock and re-check as
  // agendaItemDao().
  @Override
  public MapViewItemDao mapViewItemDao() {
    if (_mapViewItemDao != null) {
      return _mapViewItemDao;
    } else {
      synchronized(this) {
        if(_mapViewItemDao == null) {
          _mapViewItemDao = new MapViewItemDao_Impl(this);
        }
        return _mapViewItemDao;
      }
    }
  }

  // Returns the shared MenuItemDao and creates it under the database lock on the first call only.
  @Override
  public MenuItemDao menuItemDao() {
    if (_menuItemDao != null) {
      return _menuItemDao;
    } else {
      synchronized(this) {
        if(_menuItemDao == null) {
          _menuItemDao = new MenuItemDao_Impl(this);
        }
        return _menuItemDao;
      }
    }
  }

  // Returns the shared ContentObjectDao. Concurrent first calls still produce a single instance
  // because of the re-check inside the lock.
  @Override
  public ContentObjectDao contentObjectDao() {
    if (_contentObjectDao != null) {
      return _contentObjectDao;
    } else {
      synchronized(this) {
        if(_contentObjectDao == null) {
          _contentObjectDao = new ContentObjectDao_Impl(this);
        }
        return _contentObjectDao;
      }
    }
  }

  // The method named roomDao returns the AgendaItemRoomDao cached in _agendaItemRoomDao. It is
  // created once, like the other DAOs.
  @Override
  public AgendaItemRoomDao roomDao() {
    if (_agendaItemRoomDao != null) {
      return _agendaItemRoomDao;
    } else {
      synchronized(this) {
        if(_agendaItemRoomDao == null) {
          _agendaItemRoomDao = new AgendaItemRoomDao_Impl(this);
        }
        return _agendaItemRoomDao;
      }
    }
  }

  // Returns the StylingDao, building it under the lock when the cache is still empty.
  @Override
  public StylingDao stylingDao() {
    if (_stylingDao != null) {
      return _stylingDao;
    } else {
      synchronized(this) {
        if(_stylingDao == null) {
          _stylingDao = new StylingDao_Impl(this);
        }
        return _stylingDao;
      }
    }
  }

  // Returns the QuizDao. After the first call, no lock is taken.
  @Override
  public QuizDao quizDao() {
    if (_quizDao != null) {
      return _quizDao;
    } else {
      synchronized(this) {
        if(_quizDao == null) {
          _quizDao = new QuizDao_Impl(this);
        }
        return _quizDao;
      }
    }
  }

  // Returns the BeaconRegionDao for the standalone beacon_region table. The room and challenge
  // beacon DAOs are separate getters.
  @Override
  public BeaconRegionDao beaconRegionDao() {
    if (_beaconRegionDao != null) {
      return _beaconRegionDao;
    } else {
      synchronized(this) {
        if(_beaconRegionDao == null) {
          _beaconRegionDao = new BeaconRegionDao_Impl(this);
        }
        return _beaconRegionDao;
      }
    }
  }

  // Returns the CollectionDao, created on demand with this database as its handle.
  @Override
  public CollectionDao collectionDao() {
    if (_collectionDao != null) {
      return _collectionDao;
    } else {
      synchronized(this) {
        if(_collectionDao == null) {
          _collectionDao = new CollectionDao_Impl(this);
        }
        return _collectionDao;
      }
    }
  }

  // Returns the RoomBeaconRegionDao, cached in its own field apart from the other beacon DAOs.
  @Override
  public RoomBeaconRegionDao roomBeaconRegionDao() {
    if (_roomBeaconRegionDao != null) {
      return _roomBeaconRegionDao;
    } else {
      synchronized(this) {
        if(_roomBeaconRegionDao == null) {
          _roomBeaconRegionDao = new RoomBeaconRegionDao_Impl(this);
        }
        return _roomBeaconRegionDao;
      }
    }
  }

  // Returns the ChallengeBeaconRegionDao, lazily created and then reused for every call.
  @Override
  public ChallengeBeaconRegionDao challengeBeaconRegionDao() {
    if (_challengeBeaconRegionDao != null) {
      return _challengeBeaconRegionDao;
    } else {
      synchronized(this) {
        if(_challengeBeaconRegionDao == null) {
          _challengeBeaconRegionDao = new ChallengeBeaconRegionDao_Impl(this);
        }
        return _challengeBeaconRegionDao;
      }
    }
  }

  // Returns the BlogDao. The first caller builds it, and later callers read the volatile field
  // without locking.
  @Override
  public BlogDao blogDao() {
    if (_blogDao != null) {
      return _blogDao;
    } else {
      synchronized(this) {
        if(_blogDao == null) {
          _blogDao = new BlogDao_Impl(this);
        }
        return _blogDao;
      }
    }
  }

  // Returns the NotificationDao using the same double-checked pattern.
  @Override
  public NotificationDao notificationDao() {
    if (_notificationDao != null) {
      return _notificationDao;
    } else {
      synchronized(this) {
        if(_notificationDao == null) {
          _notificationDao = new NotificationDao_Impl(this);
        }
        return _notificationDao;
      }
    }
  }

  // Returns the CalendarDao, built once under the shared monitor.
  @Override
  public CalendarDao calendarDao() {
    if (_calendarDao != null) {
      return _calendarDao;
    } else {
      synchronized(this) {
        if(_calendarDao == null) {
          _calendarDao = new CalendarDao_Impl(this);
        }
        return _calendarDao;
      }
    }
  }

  // Returns the CalendarEventDao, separate from the calendar DAO and cached in its own field.
  @Override
  public CalendarEventDao calendarEventDao() {
    if (_calendarEventDao != null) {
      return _calendarEventDao;
    } else {
      synchronized(this) {
        if(_calendarEventDao == null) {
          _calendarEventDao = new CalendarEventDao_Impl(this);
        }
        return _calendarEventDao;
      }
    }
  }

  // Returns the MarketPlaceDao, created on the first request.
  @Override
  public MarketPlaceDao marketPlaceDao() {
    if (_marketPlaceDao != null) {
      return _marketPlaceDao;
    } else {
      synchronized(this) {
        if(_marketPlaceDao == null) {
          _marketPlaceDao = new MarketPlaceDao_Impl(this);
        }
        return _marketPlaceDao;
      }
    }
  }

  // Returns the TimelineDao, lazily built and shared.
  @Override
  public TimelineDao timelineDao() {
    if (_timelineDao != null) {
      return _timelineDao;
    } else {
      synchronized(this) {
        if(_timelineDao == null) {
          _timelineDao = new TimelineDao_Impl(this);
        }
        return _timelineDao;
      }
    }
  }

  // Returns the TimelinePostingDao, built once and reused.
  @Override
  public TimelinePostingDao timelinePostingDao() {
    if (_timelinePostingDao != null) {
      return _timelinePostingDao;
    } else {
      synchronized(this) {
        if(_timelinePostingDao == null) {
          _timelinePostingDao = new TimelinePostingDao_Impl(this);
        }
        return _timelinePostingDao;
      }
    }
  }

  // Returns the TimelineReactionDao, the last lazily built DAO. Its first call locks the database
  // object like every other getter.
  @Override
  public TimelineReactionDao timelineReactionDao() {
    if (_timelineReactionDao != null) {
      return _timelineReactionDao;
    } else {
      synchronized(this) {
        if(_timelineReactionDao == null) {
          _timelineReactionDao = new TimelineReactionDao_Impl(this);
        }
        return _timelineReactionDao;
      }
    }
  }
}
