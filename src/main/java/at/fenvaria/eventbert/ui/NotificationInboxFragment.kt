/*
 * Shows the stored notifications as a full-screen dialog list, grouped under a date header for
 * each day, with the newest first. Every refresh reads all notifications from the database, sorts
 * them in descending order, inserts headers with getNotificationListWithHeaders and hands the
 * result to a new NotificationItemRecyclerAdapter. It then switches between the list and an
 * empty-state layout and records the outcome in isEmpty. Refreshes come from a local
 * "update_intent" broadcast, from the delete-all dialog and from swiping a row away. The receiver
 * is registered only between onStart and onStop, and when the fragment is destroyed every unread
 * notification is marked read and the toolbar badge in MainActivity is updated.
 */
package at.fenvaria.eventbert.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Notification
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.util.notification.NotificationItemRecyclerAdapter
import at.fenvaria.eventbert.util.notification.NotificationListViewItem
import at.fenvaria.eventbert.util.notification.NotificationSectionHeader
import at.fenvaria.eventbert.util.notification.NotificationType
import com.google.android.material.button.MaterialButton
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class NotificationInboxFragment : DialogFragment() {
    val TAG: String = this::class.java.simpleName
    var notificationRecyclerAdapter: NotificationItemRecyclerAdapter? = null

    /**
     * True while the inbox shows the empty-state layout instead of the list; each refresh path in
     * this class sets it after deciding which one to show.
     */
    var isEmpty = true
    /**
     * Rebuilds the whole list from the database when an "update_intent" broadcast arrives, so
     * entries stored while the inbox is open appear without reopening it.
     */
    var fcmUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val notificationMutableList = DatabaseHandler.DB.notificationDao().getAllNotificationsAsync().toMutableList()
            notificationMutableList.sortDescending()

            val notificationList = getNotificationListWithHeaders(notificationMutableList)

            val titleTextView = view?.findViewById<TextView>(R.id.notification_title)
            val recyclerView = view?.findViewById<RecyclerView>(R.id.notificationListView)

            // The header list is empty only when there are no notifications, because each header
            // is added together with at least one entry.
            if (notificationList.isEmpty())
            {
                val emptyStateConstraintLayout = view?.findViewById<ConstraintLayout>(R.id.notification_inbox_empty_state_layout)
                emptyStateConstraintLayout?.visibility = View.VISIBLE
                recyclerView?.visibility = View.GONE
                titleTextView?.visibility = View.GONE

                isEmpty = true
            } else {
                val emptyStateConstraintLayout = view?.findViewById<ConstraintLayout>(R.id.notification_inbox_empty_state_layout)
                emptyStateConstraintLayout?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
                titleTextView?.visibility = View.VISIBLE

                isEmpty = false
            }

            // The old adapter is detached and a new one is built from the fresh list, rather than
            // updating the existing adapter's data.
            recyclerView?.adapter = null
            notificationRecyclerAdapter = null

            // The context!! assumes the fragment is still attached; the receiver is only
            // registered between onStart and onStop, which limits broadcasts to that window.
            notificationRecyclerAdapter = NotificationItemRecyclerAdapter(ArrayList(notificationList), this@NotificationInboxFragment.context!!,this@NotificationInboxFragment)
            notificationRecyclerAdapter?.setHasStableIds(true)

            recyclerView?.adapter = notificationRecyclerAdapter
            notificationRecyclerAdapter?.notifyDataSetChanged()
        }
    }

    companion object {
        /**
         * Patterns for SimpleDateFormat; only the numeric day.month.year pattern below is used for
         * the section headers in this class.
         */
        val SECTION_HEADER_DATE_FORMAT = "EEEE, dd. MMMM yyyy"
        val SECTION_HEADER_DATE_FORMAT_IOS = "dd.MM.yyyy"
        val CELL_DATE_FORMAT = "HH:mm"

        fun newInstance(): NotificationInboxFragment {
            return NotificationInboxFragment()
        }
    }

    /**
     * Registration here pairs with unregisterReceiver in onStop, so the receiver is removed
     * whenever the fragment stops.
     */
    override fun onStart() {
        super.onStart()
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(
            fcmUpdateReceiver,
            IntentFilter("update_intent")
        )
    }

    override fun onResume() {
        super.onResume()

        // Runs in onResume because the dialog window exists by then; it stretches the dialog to
        // fill the screen in both directions.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onPause() {
        // Dismissed before super.onPause, so the inbox closes whenever the fragment pauses, for
        // example when the app goes to the background.
        dismiss()
        super.onPause()
    }

    override fun onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(fcmUpdateReceiver)
        super.onStop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the same style resource that getTheme returns, so the dialog gets the
        // NotificationDialog style either way.
        this.setStyle(STYLE_NORMAL, R.style.NotificationDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.notification_inbox_fragment, container, false)
        val closeButton = view.findViewById<TextView>(R.id.notification_close_button)
        // Colors come from the synced styling as color strings and are parsed when the view is
        // created, so the close button matches the navigation bar.
        closeButton.setBackgroundColor(Color.parseColor(SyncManager.styling?.navBarBackgroundColor))
        closeButton.setTextColor(Color.parseColor(SyncManager.styling?.navBarTintColor))
        closeButton.setOnClickListener {
            // The unread flag is cleared again on close, which covers notifications that arrived
            // while the inbox was open.
            SyncManager.setUnreadNotification(false, requireContext())
            dismiss()
        }

        // reset unread notification state
        SyncManager.setUnreadNotification(false, requireContext())

        initView(view)
        return view
    }

    private fun initView(view: View?) {
        val notificationItems: List<Notification> =
            DatabaseHandler.DB.notificationDao().getAllNotificationsAsync()
        val inboxRecyclerView: RecyclerView? = view?.findViewById(R.id.notificationListView)
        // A grid with one column lays the rows out as a plain vertical list.
        val lytManager = GridLayoutManager(requireContext(), 1)
        inboxRecyclerView?.layoutManager = lytManager
        inboxRecyclerView?.addItemDecoration(NotificationItemRecyclerAdapter.NotificationItemDecoration())

        // itemTouchHelper is a property initialized when the fragment is constructed, so it is
        // already built here even though it is declared near the end of the class.
        itemTouchHelper.attachToRecyclerView(inboxRecyclerView)

        // Starts with an empty adapter so the RecyclerView always has one; it is filled below only
        // when the database holds notifications.
        notificationRecyclerAdapter = NotificationItemRecyclerAdapter(ArrayList(), requireContext(), this@NotificationInboxFragment)
        notificationRecyclerAdapter?.setHasStableIds(true)

        inboxRecyclerView?.adapter = notificationRecyclerAdapter

        val emptyStateConstraintLayout = view?.findViewById<ConstraintLayout>(R.id.notification_inbox_empty_state_layout)
        val titleTextView = view?.findViewById<TextView>(R.id.notification_title)
        if (notificationItems.isEmpty())
        {
            emptyStateConstraintLayout?.visibility = View.VISIBLE
            inboxRecyclerView?.visibility = View.GONE
            titleTextView?.visibility = View.GONE

            isEmpty = true
        } else {
            emptyStateConstraintLayout?.visibility = View.GONE
            inboxRecyclerView?.visibility = View.VISIBLE
            titleTextView?.visibility = View.VISIBLE

            val notificationList: List<Notification> = notificationItems.toMutableList()
            (notificationList as MutableList).sortDescending()
            val notificationItemList = getNotificationListWithHeaders(notificationList) // insert date section headers

            notificationRecyclerAdapter?.setNewObjectList(ArrayList(notificationItemList))
            notificationRecyclerAdapter?.notifyDataSetChanged()

            isEmpty = false
        }

        val deleteAllButton = view?.findViewById<MaterialButton>(R.id.delete_all_notification_fab)
        deleteAllButton?.setOnClickListener {
            AlertDialog.Builder(requireContext()).setMessage(R.string.notification_delete_dialog_question)
                .setPositiveButton(R.string.notification_delete_dialog_delete_all) { dialog, which ->
                    // delete all notifications in database
                    DatabaseHandler.DB.notificationDao().deleteAllNotificationsAsync()

                    // The list is read back after deleting, and the adapter is rebuilt from that
                    // read.
                    val notificationListDB = DatabaseHandler.DB.notificationDao().getAllNotificationsAsync()
                    val notificationMutableList = notificationListDB.toMutableList()
                    notificationMutableList.sortDescending()
                    val notificationList = getNotificationListWithHeaders(notificationMutableList)
                    inboxRecyclerView?.adapter = null
                    notificationRecyclerAdapter = null

                    notificationRecyclerAdapter = NotificationItemRecyclerAdapter(ArrayList(notificationList), requireContext(),this@NotificationInboxFragment).apply {
                        setHasStableIds(true)
                    }
                    inboxRecyclerView?.adapter = notificationRecyclerAdapter
                    notificationRecyclerAdapter?.notifyDataSetChanged()


                    // The empty state is shown without checking the read above, since the table
                    // was just cleared.
                    emptyStateConstraintLayout?.visibility = View.VISIBLE
                    inboxRecyclerView?.visibility = View.GONE
                    titleTextView?.visibility = View.GONE

                    isEmpty = true


                    // Both the confirm and the cancel button hide the delete-all button; in this
                    // class only showDeleteAllButton brings it back, after a swipe that leaves
                    // entries.
                    hideDeleteAllButton()
                }
                .setNegativeButton(R.string.notification_delete_dialog_cancel) { dialog, which ->
                    hideDeleteAllButton()
                }
                .show()
        }

        inboxRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                Log.d(TAG,"onScroll dx: $dx/dy: $dy")
                super.onScrolled(recyclerView, dx, dy)
                // dy is the scroll distance in pixels since the previous callback; a step of 120
                // or -150 hides the button, while slow scrolling in steps of 40 leaves it visible.
                if (dy >= 100 || dy <= -100)
                {
                    Log.d(TAG,"hide delete button")
                    hideDeleteAllButton()
                }
            }
        })

        val mainLayout = view?.findViewById<ConstraintLayout>(R.id.inboxMainLayout)
        mainLayout?.setOnClickListener {
            Log.d(TAG,"mainLayout - onClick")
            hideDeleteAllButton()
        }

        inboxRecyclerView?.onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                Log.d(TAG,"onFling")

                hideDeleteAllButton()
                // Returning false lets the RecyclerView still perform its normal fling; the
                // listener only hides the button.
                return false
            }
        }
    }

    private fun showDeleteAllButton() {
        // requireView throws if the fragment has no view, so this may only run while the layout
        // exists.
        val deleteAllButton = requireView().findViewById<MaterialButton>(R.id.delete_all_notification_fab)
        deleteAllButton.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.bottom_up))
        deleteAllButton.visibility = View.VISIBLE
    }

    private fun hideDeleteAllButton() {
        val deleteAllButton = requireView().findViewById<MaterialButton>(R.id.delete_all_notification_fab)
        // The check keeps the slide-down animation from replaying when the button is already gone,
        // since scrolling can call this many times.
        if (deleteAllButton.visibility != View.GONE) {
            deleteAllButton.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.bottom_down))
            deleteAllButton.visibility = View.GONE
        }
    }

    @Throws(ParseException::class)
    private fun addTestNotifications() { //for testing
        // Clears the table, then inserts three notifications by changing the fields of one object
        // between inserts; the date format has no Locale, and parse throws ParseException on text
        // that does not match the pattern.
        DatabaseHandler.DB.notificationDao().deleteAllNotificationsAsync()

        val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm")
        val date = sdf.parse("19.05.2020 12:45")
        val type = NotificationType.PUSH

        val notification = Notification(
            0,
            date!!,
            "Test Notification 1",
            "Testing truncating of long texts with multiple line breaks which should be limited to two lines of text before being truncated. Therefore i can write whaterver i want here and you should not even be reading this as long as you obviously have been. Stop reading continue working!!!",
            null,
            "https://app.example/batcave/content/15",
            "https://i.imgur.com/ePBFHbK.jpg",
            type
        )
        DatabaseHandler.DB.notificationDao().insertAsync(notification)

        notification.title = "Test Notification 3"
        notification.date = sdf.parse("20.05.2020 08:15")
        notification.description = "test description / invalid link"
        notification.buttonLink = "https://app-dev.example/batcave/content/57897"
        notification.image = "https://i.imgur.com/qepZkSH.jpg"
        DatabaseHandler.DB.notificationDao().insertAsync(notification)

        notification.title = "Test Notification 2"
        notification.date = sdf.parse("19.05.2020 18:35")
        notification.description = "dummy description"
        notification.icon = "dice"
        notification.image = "https://i.imgur.com/zr0fLnu.jpg"
        notification.buttonLink = "https://app-dev.example/batcave/content/57"
        DatabaseHandler.DB.notificationDao().insertAsync(notification)
    }

    override fun onDestroy() {
        // mark all notifications as read
        setUnreadMessagesToRead()
        // remove adapter
        val recyclerView = view?.findViewById<RecyclerView>(R.id.notificationListView)
        recyclerView?.adapter = null
        notificationRecyclerAdapter = null

        // update main activity
        val mainActivity = activity as MainActivity
        // The cast requires the hosting activity to be MainActivity; the badge is refreshed after
        // setUnreadMessagesToRead, so it reflects the read state just written.
        mainActivity.updateNotificationBadgeInToolbar()

        super.onDestroy()
    }

    /**
     * Marks entries read by writing each changed notification back with insertAsync; entries that
     * are already read are not written again.
     */
    private fun setUnreadMessagesToRead() {
        val receivedMessagesList = DatabaseHandler.DB.notificationDao().getAllNotificationsAsync()
        for (receivedMessage in receivedMessagesList) {
            if (!receivedMessage.isRead)
            {
                receivedMessage.isRead = true
                DatabaseHandler.DB.notificationDao().insertAsync(receivedMessage)
            }
        }
    }

    /**
     * Expects the list sorted newest first. It adds a header before the first entry and before
     * each entry whose day is earlier than the last header's day, so two entries from one day
     * followed by one from the previous day give header, entry, entry, header, entry. Headers use
     * the day.month.year pattern in the default locale.
     */
    private fun getNotificationListWithHeaders(notificationList: List<Notification>): List<NotificationListViewItem> {
        val sectionHeaderFormatter = SimpleDateFormat(SECTION_HEADER_DATE_FORMAT_IOS, Locale.getDefault())
        val listItemsList = ArrayList<NotificationListViewItem>()

        var previousDate: Calendar? = null
        for (notification in notificationList) {
            // Get "date" for this record
            val currentDate =
                Calendar.getInstance()
            // The !! throws for a notification without a date, so every stored notification needs
            // one.
            currentDate.time = notification.date!!

            if (previousDate == null || nextDailyHeader(previousDate, currentDate)) {
                val formattedDate = sectionHeaderFormatter.format(currentDate.time)

                val headerObject = NotificationSectionHeader(formattedDate)
                listItemsList.add(headerObject)

                // Only header dates are remembered, so each entry is compared with the day of the
                // latest header, not with the entry before it.
                previousDate = currentDate
            }
            listItemsList.add(notification)
        }
        return listItemsList
    }


    /**
     * @return true if nextCompareDate falls on an earlier calendar day than currentCompareDate
     */
    private fun nextDailyHeader(currentCompareDate: Calendar?, nextCompareDate: Calendar?): Boolean {
        // Year and day of year are compared, so the caller must pass the previous header's date
        // first and a later list entry second. This returns true when the later entry's day
        // is earlier, which marks a new day in a descending list.
        val nextCompareDateDayOfYear = nextCompareDate!!.get(Calendar.DAY_OF_YEAR)
        val nextCompareDateYear = nextCompareDate.get(Calendar.YEAR)
        val currentCompareDateYear = currentCompareDate!!.get(Calendar.YEAR)

        // The year is compared first because day of year restarts each year; an entry on day 365
        // of one year that follows a header on day 1 of the next year counts as earlier because
        // its year is smaller.
        return nextCompareDateYear < currentCompareDateYear ||
            (nextCompareDateYear == currentCompareDateYear && nextCompareDateDayOfYear < currentCompareDate.get(Calendar.DAY_OF_YEAR))
    }

    override fun getTheme(): Int {
        return R.style.NotificationDialog
    }


    /**
     * Drag flags are 0 and swipe flags allow left and right, so rows can be swiped away in either
     * direction but never reordered.
     */
    private val itemTouchHelper: ItemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT or ItemTouchHelper.LEFT) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            Log.d(TAG, "onMove - verticalItemTouchHelper")
            return false // no vertical move support
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, swipeDir: Int) {
            Log.d(TAG, "Horizontal swipe")
            // bindingAdapterPosition is the row's index in the adapter's list, headers included,
            // which is why it can index the adapter list directly below.
            val fromPosition = viewHolder.bindingAdapterPosition // this refers to item which has been swiped

            // Only notification rows are deleted by a swipe. A swiped header row is redrawn in place.
            when (viewHolder.itemViewType) {
                NotificationItemRecyclerAdapter.RowType.LIST_ITEM.ordinal ->
                {
                    // Rows of type LIST_ITEM are expected to hold a Notification, so the cast
                    // depends on the adapter keeping that pairing.
                    val notification: Notification = (notificationRecyclerAdapter?.list!!.get(fromPosition) as Notification)

                    DatabaseHandler.DB.notificationDao().deleteNotificationByIdAsync(notification.id)

                    // The list is rebuilt from the database instead of removing one row, so a
                    // header whose day has no entries left disappears as well.
                    val notificationListDB = DatabaseHandler.DB.notificationDao().getAllNotificationsAsync()
                    val notificationMutableList = notificationListDB.toMutableList() // rebuild db list after item deletion

                    notificationMutableList.sortDescending()

                    val notificationList = getNotificationListWithHeaders(notificationMutableList)
                    val recyclerView = view?.findViewById<RecyclerView>(R.id.notificationListView)
                    recyclerView?.adapter = null
                    notificationRecyclerAdapter = null

                    notificationRecyclerAdapter = NotificationItemRecyclerAdapter(ArrayList(notificationList), requireContext(),this@NotificationInboxFragment).apply {
                        setHasStableIds(true)
                    }

                    recyclerView?.adapter = notificationRecyclerAdapter
                    notificationRecyclerAdapter?.notifyDataSetChanged()

                    if (notificationList.isEmpty())
                    {
                        val emptyStateConstraintLayout = view?.findViewById<ConstraintLayout>(R.id.notification_inbox_empty_state_layout)
                        emptyStateConstraintLayout?.visibility = View.VISIBLE
                        recyclerView?.visibility = View.GONE
                        val titleTextView = view?.findViewById<TextView>(R.id.notification_title)
                        titleTextView?.visibility = View.GONE
                        hideDeleteAllButton()

                        isEmpty = true

                    } else {
                        val emptyStateConstraintLayout = view?.findViewById<ConstraintLayout>(R.id.notification_inbox_empty_state_layout)
                        emptyStateConstraintLayout?.visibility = View.GONE
                        recyclerView?.visibility = View.VISIBLE
                        val titleTextView = view?.findViewById<TextView>(R.id.notification_title)
                        titleTextView?.visibility = View.VISIBLE
                        // The delete-all button appears after a swipe that leaves at least one
                        // entry.
                        showDeleteAllButton()

                        isEmpty = false
                    }
                }
                else -> notificationRecyclerAdapter?.notifyItemChanged(fromPosition)
            }
        }
    })
}
