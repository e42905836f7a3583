/*
 * Shows conference rooms in a list, starting from the list passed as JSON in the fragment
 * arguments. The fragment is in SyncManager's room callback list from onCreate to onDestroy. A
 * pull to refresh, or an empty starting list, calls SyncManager.syncRooms. A successful sync
 * refills the list from SyncManager.roomList, while a failed one only stops the spinner and leaves
 * the list as it was.
 */
package at.fenvaria.eventbert.ui

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.RoomSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoom
import at.fenvaria.eventbert.util.room.RoomListViewAdapter

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.Response

/**
 * The conference rooms. Pull to refresh (or an empty list on opening) syncs the rooms; the list
 * then shows SyncManager's room list.
 */
class RoomsFragment : Fragment(), RoomSyncCallback {
    val TAG: String = this.javaClass.simpleName

    /**
     * The adapter is given this same ArrayList, so a sync clears and refills it in place rather
     * than replacing it, and the adapter keeps showing the current data.
     */
    var roomList = ArrayList<AgendaItemRoom>()
    var listAdapter: RoomListViewAdapter? = null
    /**
     * Null before onCreateView; callbacks use ?. because sync results can arrive before the view
     * exists.
     */
    var swipeRefreshLayout: SwipeRefreshLayout? = null

    companion object {
        const val ROOM_LIST = "room_list"
        const val TITLE = "title"
        const val HEADER_IMAGE = "header_image"
        const val FRAGMENT_BACK = "showBackButton"

        /**
         * The TypeToken keeps the AgendaItemRoom element type for Gson, which a plain ArrayList
         * class could not carry.
         */
        val ROOM_LIST_TYPE: Type = object : TypeToken<ArrayList<AgendaItemRoom>>() {}.type

        fun newInstance(roomList: ArrayList<AgendaItemRoom>, title: String?, headerImage: String?, isMoreMenuItem: Boolean): RoomsFragment {
            val fragment = RoomsFragment()
            val args = Bundle()
            // The list travels as JSON in the arguments and is parsed again in onCreate, so the
            // fragment works on its own copy, not on the caller's list.
            args.putString(ROOM_LIST, Gson().toJson(roomList))
            args.putString(TITLE, title)
            args.putString(HEADER_IMAGE, headerImage)
            args.putBoolean(FRAGMENT_BACK, isMoreMenuItem)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parsed once per fragment instance, before any view exists, so the adapter built in
        // onCreateView already has the rooms.
        roomList = Gson().fromJson(requireArguments().getString(ROOM_LIST), ROOM_LIST_TYPE)
        SyncManager.roomCallbacks.add(this)
    }

    override fun onDestroy() {
        SyncManager.roomCallbacks.remove(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.rooms_fragment, container, false)
        setupToolbar(view.findViewById(R.id.toolbar))

        val headerImageView = view.findViewById<ImageView>(R.id.rooms_header_image)
        val headerImage = requireArguments().getString(HEADER_IMAGE)
        // With no header image URL, the image view is hidden instead of loading anything.
        if (headerImage.isNullOrEmpty()) {
            headerImageView.visibility = View.GONE
        } else {
            Glide.with(this).load(headerImage).centerCrop().into(headerImageView)
        }

        listAdapter = RoomListViewAdapter(requireContext(), R.layout.room_list_cell, roomList)
        view.findViewById<ListView>(R.id.roomListView).adapter = listAdapter

        swipeRefreshLayout = view.findViewById(R.id.rooms_swipe_refresh)
        // A pull starts a room sync; the spinner stops in either sync callback.
        swipeRefreshLayout?.setOnRefreshListener {
            SyncManager.syncRooms(requireContext())
        }
        // Nothing stored yet: the rooms are fetched at once.
        if (roomList.isEmpty()) {
            // The spinner is turned on by hand here because this sync is started in code, not by a
            // pull.
            swipeRefreshLayout?.isRefreshing = true
            SyncManager.syncRooms(requireContext())
        }
        return view
    }

    private fun setupToolbar(toolbar: Toolbar) {
        (activity as MainActivity).setToolbarStyle(toolbar, requireArguments().getString(TITLE))
        // FRAGMENT_BACK adds a back arrow tinted with navBarTintColor when styling is present, and
        // tapping it goes to the activity's onBackPressed.
        if (requireArguments().getBoolean(FRAGMENT_BACK)) {
            val backIcon = ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
            if (SyncManager.styling != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                    backIcon?.colorFilter = BlendModeColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), BlendMode.SRC_ATOP)
                else
                    backIcon?.setColorFilter(Color.parseColor(SyncManager.styling?.navBarTintColor), PorterDuff.Mode.SRC_ATOP)
            }
            toolbar.navigationIcon = backIcon
            toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
            toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
        }
    }

    override fun onRoomSyncSuccess(call: Call<Any>, response: Response<Any>) {
        Log.d(TAG, "onRoomSyncSuccess")
        roomList.clear()
        // A null room list in SyncManager leaves the list empty.
        roomList.addAll(SyncManager.roomList ?: emptyList())
        listAdapter?.notifyDataSetChanged()
        swipeRefreshLayout?.isRefreshing = false
    }

    override fun onRoomSyncFailure(call: Call<Any>, t: Throwable) {
        Log.d(TAG, "onRoomSyncFailure: ${t.message}")
        // On failure the rooms shown before stay in the list.
        swipeRefreshLayout?.isRefreshing = false
    }
}
