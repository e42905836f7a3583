/*
 * Filters content objects down to those that are live right now and orders them for display. Each
 * non-deleted item's publish and unpublish strings are parsed with the ISO pattern from
 * SyncManager. An item is kept only while the current instant lies strictly between those two
 * dates. The kept items are sorted by a folded title key, and a new list is returned, which is
 * empty for null or empty input.
 */
package at.fenvaria.eventbert.util.content

import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.ContentObject
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 *
 * Helper class to do some important data processing on content objects.
 *
 */
class ContentObjectUtil {

    companion object {

        fun getPublishedUndeletedContent(contents: List<ContentObject>?): ArrayList<ContentObject> {

            val filteredContent: ArrayList<ContentObject> = ArrayList()

            if (!contents.isNullOrEmpty()) {
                for (contentItem in contents) {
                    if (!contentItem.deleted) {
                        // All three calendars start at the current time and the two date calendars
                        // are overwritten below, so nowCal is the reference instant, taken anew
                        // for each item.
                        val nowCal = Calendar.getInstance()
                        val publishedCal = Calendar.getInstance()
                        val unpublishedCal = Calendar.getInstance()

                        // Parsing with a ParsePosition returns null instead of throwing when the
                        // text does not match, and any text after the matched pattern is ignored.
                        val publishedSDF =
                            SimpleDateFormat(
                                SyncManager.ISO_8601_DATE_FORMAT_NO_MILLIS,
                                Locale.getDefault()
                            )
                        // Both publishDate and unpublishDate must be set and match the ISO format.
                        // Otherwise the item is skipped.
                        val publishedDate = publishedSDF.parse(contentItem.publishDate ?: continue, ParsePosition(0)) ?: continue
                        publishedCal.time = publishedDate

                        val unpublishedSDF =
                            SimpleDateFormat(
                                SyncManager.ISO_8601_DATE_FORMAT_NO_MILLIS,
                                Locale.getDefault()
                            )
                        val unpublishedDate = unpublishedSDF.parse(contentItem.unpublishDate ?: continue, ParsePosition(0)) ?: continue
                        unpublishedCal.time = unpublishedDate

                        // Both comparisons are strict, so an item whose publish or unpublish
                        // instant equals now exactly is dropped.
                        val afterPublishedDate = publishedCal.before(nowCal)
                        val beforeUnpublishedDate = unpublishedCal.after(nowCal)

                        if ((afterPublishedDate) && (beforeUnpublishedDate)) {
                            filteredContent.add(contentItem)
                        }
                    }
                }
            }

            if (filteredContent.size > 1) {
                // The key lowercases the title and maps ä, ö, ü and ß to plain letters, so "Über"
                // becomes "uber" and sorts among titles starting with u. sortWith is stable, so
                // equal keys keep their input order.
                filteredContent.sortWith(compareBy {
                    it.title.lowercase(Locale.ROOT)
                        .replace(
                            'ä',
                            'a'
                        ).replace(
                            'ö',
                            'o'
                        ).replace(
                            'ü',
                            'u'
                        ).replace(
                            'ß',
                            's'
                        )
                })
            }

            return filteredContent
        }

    }

}
