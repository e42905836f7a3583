/*
 * Shows map-view items as labelled markers on a Google map and registers location proximity alerts
 * for the items that carry an enter or leave message. loadMapViewItems takes the items from
 * SyncManager's in-memory list or from the database, builds one marker bitmap per item id,
 * registers the alerts and places the markers. onMapReady and loadMapViewItems can run in either
 * order, and whichever runs second finds both the map and the items and draws the markers. The
 * fragment is in SyncManager's callback list from onCreate to onDestroy, so a successful item sync
 * reloads everything while a view exists. Tapping a marker's info window opens that item's
 * content.
 */
package at.fenvaria.eventbert.ui

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat

import at.fenvaria.eventbert.EVBBaseFragment
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.MapViewItemSyncCallback
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.mapviewitem.MapViewItem
import at.fenvaria.eventbert.database.DatabaseHandler
import at.fenvaria.eventbert.notification.ProximityNotificationUtils
import at.fenvaria.eventbert.util.MapUtils

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions

import retrofit2.Call
import retrofit2.Response

/**
 * The map-view items on a Google map. Items, marker icons and proximity alerts are made when the
 * items load; the markers go onto the map once it is ready, which never happens without Google
 * Play services.
 */
class MapFragment : EVBBaseFragment(), OnMapReadyCallback, MapViewItemSyncCallback {
    /**
     * Log tag, taken from the simple name of the runtime class.
     */
    val TAG: String = this.javaClass.simpleName

    /**
     * Holds only non-deleted items and is replaced on every load.
     */
    var mapViewItems: List<MapViewItem> = emptyList()
    /**
     * Bitmap per item header id; addMarkers expects an entry for each item in mapViewItems, and
     * loadMapViewItems fills both lists in the same pass.
     */
    val markerIcons = HashMap<Long, Bitmap>()
    /**
     * Null until onMapReady; addMarkers does nothing while it is null.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Kept per instance, so the location permission request goes out at most once per fragment.
     */
    private var permissionAlreadyAskedFor = false

    companion object {
        const val FRAGMENT_BACK = "showBackButton"

        fun newInstance(isMoreMenuItem: Boolean): MapFragment {
            val fragment = MapFragment()
            val args = Bundle()
            args.putBoolean(FRAGMENT_BACK, isMoreMenuItem)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the removal in onDestroy; results can still arrive after onDestroyView, so
        // onMapViewItemSyncSuccess checks for a view.
        SyncManager.mapViewItemCallbacks.add(this)
    }

    override fun onDestroy() {
        SyncManager.mapViewItemCallbacks.remove(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.map_fragment, container, false)
        setupToolbar(view.findViewById(R.id.toolbar))

        // After recreation the existing child map fragment is reused, otherwise a new one is
        // added; getMapAsync can be called before the commit has run.
        val mapFragment = childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment?
            ?: SupportMapFragment.newInstance().also {
                childFragmentManager.beginTransaction().replace(R.id.map_container, it).commit()
            }
        mapFragment.getMapAsync(this)

        // Items usually load before the map is ready; addMarkers then returns, and onMapReady
        // draws the markers later.
        loadMapViewItems()
        // Nothing stored yet: the items are fetched and shown when the sync reports back.
        if (mapViewItems.isEmpty()) SyncManager.syncMapViewItemsWithTokenCheck(requireContext())
        return view
    }

    private fun setupToolbar(toolbar: Toolbar) {
        (activity as MainActivity).setToolbarStyle(toolbar, getString(R.string.map_title))
        // The back icon is tinted with navBarTintColor, through BlendModeColorFilter from Android
        // Q on and through the PorterDuff call before that.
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

    /**
     * SyncManager's list is used first; the database only when that list is null or empty.
     */
    fun loadMapViewItems() {
        val items = if (SyncManager.mapViewItemList.isNullOrEmpty())
            DatabaseHandler.getDB().mapViewItemDao().getAllNonDeletedMapViewItemsAsync()
        else SyncManager.mapViewItemList!!
        // Deleted items are filtered out whichever source the list came from.
        mapViewItems = items.filter { !it.mapViewItemHeader.deleted }

        val icon = ResourcesCompat.getDrawable(resources, R.drawable.map_location, null)!!
        markerIcons.clear()
        for (item in mapViewItems) {
            val header = item.mapViewItemHeader
            // Colour fallback order: the item's own pin colour, then the styling pin colour, then
            // Styling.DEFAULT_MAP_PIN_COLOR.
            val color = header.map_view_pin_color ?: SyncManager.styling?.map_view_pin_color ?: Styling.DEFAULT_MAP_PIN_COLOR
            markerIcons[header.id] = MapUtils.getMarkerIconWithLabel(
                header.title, icon.constantState!!.newDrawable().mutate(), color, MapUtils.LabelPosition.BOTTOM, requireContext()
            )
        }
        // Alerts and markers are redone after every load, including a load triggered by a sync.
        registerProximityAlerts()
        addMarkers()
    }

    /**
     * One alert per item with an enter or leave message; needs the fine location permission,
     * which is asked for once per fragment.
     */
    private fun registerProximityAlerts() {
        val alertItems = mapViewItems.filter { it.mapViewItemHeader.onEnterMessage != null || it.mapViewItemHeader.onLeaveMessage != null }
        if (alertItems.isEmpty()) return
        // Without permission the request is made once and nothing is registered; a grant reaches
        // onPermissionRequestResult, which calls this again.
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!permissionAlreadyAskedFor) {
                permissionAlreadyAskedFor = true
                requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.location_permission_rationale))
            }
            return
        }
        val locationManager = requireContext().getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
        for (item in alertItems) {
            val header = item.mapViewItemHeader
            // The radius is the item's range in metres, as addProximityAlert expects, and an
            // expiration of -1 means the alert never expires.
            locationManager.addProximityAlert(
                header.latitude, header.longitude, header.range.toFloat(), -1,
                ProximityNotificationUtils.buildNotification(item, requireContext())
            )
        }
    }

    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        // Each marker's tag is its MapViewItem, set in addMarkers.
        map.setOnInfoWindowClickListener { marker -> openContent(marker.tag as MapViewItem) }
        addMarkers()
    }

    private fun addMarkers() {
        val map = googleMap ?: return
        // Old markers are cleared before redrawing, so a reload does not duplicate them.
        map.clear()
        // Returns before bounds.build(), which throws when no point was included.
        if (mapViewItems.isEmpty()) return
        val bounds = LatLngBounds.Builder()
        for (item in mapViewItems) {
            val header = item.mapViewItemHeader
            val position = LatLng(header.latitude, header.longitude)
            val marker = map.addMarker(
                MarkerOptions().position(position).title(header.title).snippet(header.address)
                    .icon(BitmapDescriptorFactory.fromBitmap(markerIcons[header.id]!!))
            )
            marker?.tag = item
            // The marker id is written back onto the item's header.
            header.markerId = marker?.id
            bounds.include(position)
        }
        val metrics = resources.displayMetrics
        val mapView = childFragmentManager.findFragmentById(R.id.map_container)?.view
        // The map view's size is used once it is laid out; before layout it is 0, so the screen
        // size is used instead, with 100 px padding around the bounds.
        val width = mapView?.width?.takeIf { it > 0 } ?: metrics.widthPixels
        val height = mapView?.height?.takeIf { it > 0 } ?: metrics.heightPixels
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), width, height, 100))
    }

    /**
     * One content opens as a page, several as a list; none opens nothing.
     */
    private fun openContent(item: MapViewItem) {
        // Items without content open nothing, and an empty list matches neither branch.
        val content = item.content ?: return
        val title = item.mapViewItemHeader.title
        if (content.size == 1) {
            (activity as MainActivity).addChildFragment(ContentFragment.newInstance(title, content[0].contentUrl, null, true, false))
        } else if (content.size > 1) {
            (activity as MainActivity).addChildFragment(
                ContentListFragment.newInstance(ArrayList(content), null, null, title, ContentListFragment.Companion.ListType.DEFAULT, true, false)
            )
        }
    }

    override fun onMapViewItemSyncSuccess(call: Call<Any>, response: Response<Any>) {
        // Ignored while the fragment has no view, such as between onDestroyView and onDestroy.
        if (view != null) loadMapViewItems()
    }

    override fun onMapViewItemSyncFailure(call: Call<Any>?, t: Throwable) {
        // the items loaded before stay shown
    }

    override fun onPermissionRequestResult(permission: String, isGranted: Boolean) {
        // A location grant retries the alert registration that was skipped without permission.
        if (permission == Manifest.permission.ACCESS_FINE_LOCATION && isGranted) registerProximityAlerts()
    }

    override fun onMultiplePermissionRequestResult(permissions: Map<String, Boolean>) {
        // not needed here
    }
}
