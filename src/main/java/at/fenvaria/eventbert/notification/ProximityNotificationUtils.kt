/*
 * Creates the broadcast PendingIntents that LocationManager proximity alerts deliver to
 * ProximityReceiver, and removes such alerts for the cached map items. Both paths build an intent
 * with the same target class and PROXIMITY_ALERT action, and both use the item id as the request
 * code. PendingIntent matching ignores extras, so for a given item both paths address the same
 * PendingIntent. cancelProximityAlerts walks the shared SyncManager.mapViewItemList, so it only
 * reaches items still present in that list.
 */
package at.fenvaria.eventbert.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.mapviewitem.MapViewItem

class ProximityNotificationUtils {

    companion object {
        /**
         * Builds the broadcast PendingIntent for a proximity alert, not a notification. The item id
         * is narrowed with toInt.
         */
        fun buildNotification(mapViewItem: MapViewItem, context: Context): PendingIntent {
            val pendingIntent: PendingIntent
            // Matching depends on the component and action, not on which context builds the
            // intent, so the cancel path can use the plain context.
            val intent = Intent(context.applicationContext, ProximityReceiver::class.java)
            // Registered with the action and request code that the cancel paths (id,
            // PROXIMITY_ALERT) use, so they match it.
            intent.action = ProximityReceiver.PROXIMITY_ALERT
            // ProximityReceiver reads this back with getLongExtra; toInt below is applied only for
            // the request code.
            intent.putExtra(ProximityReceiver.MAP_ITEM_ID, mapViewItem.mapViewItemHeader.id)
            intent.putExtra(
                ProximityReceiver.LOCATION_TITLE,
                mapViewItem.mapViewItemHeader.title
            )
            intent.putExtra(
                ProximityReceiver.ENTERING_MESSAGE,
                mapViewItem.mapViewItemHeader.onEnterMessage
            )
            intent.putExtra(
                ProximityReceiver.LEAVING_MESSAGE,
                mapViewItem.mapViewItemHeader.onLeaveMessage
            )

            // From R on, the PendingIntent is marked mutable: LocationManager fills in
            // KEY_PROXIMITY_ENTERING and refuses immutable ones.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                // The item id is the request code, so each item has its own PendingIntent.
                // FLAG_UPDATE_CURRENT keeps an existing one and replaces its extras with these.
                pendingIntent = PendingIntent.getBroadcast(
                    context, mapViewItem.mapViewItemHeader.id.toInt(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                )
            else
                pendingIntent = PendingIntent.getBroadcast(
                    context, mapViewItem.mapViewItemHeader.id.toInt(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            return pendingIntent
        }

        /**
         * Does nothing while the list is null. Items with neither message are skipped. For the
         * rest, an intent equal in action, target and request code to the one buildNotification
         * makes is rebuilt. The narrowing is shared with buildNotification: id 4294967297 and id 1
         * both become request code 1 and address the same PendingIntent.
         */
        fun cancelProximityAlerts(context: Context) {
            if (SyncManager.mapViewItemList != null) {
                // Fetched once, and only when there is a list to walk.
                val locationManager =
                    context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                SyncManager.mapViewItemList!!.forEach { mapViewItem ->

                    if (mapViewItem.mapViewItemHeader.onEnterMessage != null
                        || mapViewItem.mapViewItemHeader.onLeaveMessage != null
                    ) {
                        val intent = Intent(context, ProximityReceiver::class.java).apply {
                            action = ProximityReceiver.PROXIMITY_ALERT
                            putExtra(
                                ProximityReceiver.MAP_ITEM_ID,
                                mapViewItem.mapViewItemHeader.id
                            )
                            putExtra(
                                ProximityReceiver.LOCATION_TITLE,
                                mapViewItem.mapViewItemHeader.title
                            )
                            putExtra(
                                ProximityReceiver.ENTERING_MESSAGE,
                                mapViewItem.mapViewItemHeader.onEnterMessage
                            )
                            putExtra(
                                ProximityReceiver.LEAVING_MESSAGE,
                                mapViewItem.mapViewItemHeader.onLeaveMessage
                            )
                        }

                        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent for this request
                        // code and intent, so that one can no longer be sent, and returns a new
                        // one. R and above add FLAG_MUTABLE, as buildNotification does.
                        val reminderPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            PendingIntent.getBroadcast(
                                context,
                                mapViewItem.mapViewItemHeader.id.toInt(),
                                intent, PendingIntent.FLAG_CANCEL_CURRENT or
                                        PendingIntent.FLAG_MUTABLE
                            )
                        else
                            PendingIntent.getBroadcast(
                                context,
                                mapViewItem.mapViewItemHeader.id.toInt(),
                                intent, PendingIntent.FLAG_CANCEL_CURRENT
                            )

                        // Runs once for each item that passed the message check above.
                        locationManager.removeProximityAlert(reminderPendingIntent)
                    }
                }
            }
        }
    }
}
