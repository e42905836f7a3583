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
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.data.marketplace.MarketPlacePosting
import at.fenvaria.eventbert.ui.view_model.MarketplaceViewModel
import at.fenvaria.eventbert.util.calendar.OnRowClickListener
import at.fenvaria.eventbert.util.marketplace.MarketplaceAdapter

import com.bumptech.glide.Glide

class MarketplaceFragment: Fragment() {
    lateinit var viewModel: MarketplaceViewModel

    val TAG = this::class.java.simpleName

    var progressBar: ProgressBar? = null
    var headerImage: ImageView? = null
    var customSearchView: CustomFieldSearchView? = null
    var recyclerViewAdapter: MarketplaceAdapter? = null
    var recyclerView: RecyclerView? = null
    var isRefreshing: Boolean = false



    companion object {
        private const val MARKETPLACE_ID = "marketplace_id"
        private const val TITLE = "title"
        private const val FRAGMENT_BACK = "showBackButton"

        /**
         * Creates a new instance of MarketplaceFragment with the specified id, title, and fragmentBack flag.
         *
         * @param marketPlaceId The ID of the marketplace.
         *
         * @param title The title to set for the marketplace.
         *
         * @param fragmentBack Boolean flag to indicate if a back button is shown.
         *
         * @return The newly created instance of MarketplaceFragment with the specified arguments.
         */
        fun newInstance(marketPlaceId:  Long, title: String?, fragmentBack: Boolean?): MarketplaceFragment {
            val fragment = MarketplaceFragment()
            val args = Bundle().apply {
                putLong(MARKETPLACE_ID, marketPlaceId)
                putString(TITLE, title)
                // A null flag is stored as false, so no back button is shown.
                putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            }

            // Set the arguments on the fragment
            fragment.arguments = args
            return fragment
        }
    }

    private val swipeRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        if(!isRefreshing) {
            isRefreshing = true
        }
    }

    /** OnRowClickListener implementation
     * Row clicks in the marketplace list are currently ignored.
     */
    private val rowClickListener: OnRowClickListener =
        object : OnRowClickListener {
            override fun onItemClick(view: View, pos: Int) {
            }
        }



    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // getLong returns 0 when the key is absent, so id is null only without arguments; the !!
        // below then throws, so the fragment must be built through newInstance.
        val id = arguments?.getLong(MARKETPLACE_ID)

        viewModel = ViewModelProvider(
            this, MarketPlaceViewModelFactory(id!!)
        )[MarketplaceViewModel::class.java]
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(TAG, "onCreateView")

        val view = inflater.inflate(R.layout.marketplace_fragment, container, false)

        setupToolbar(view)

        progressBar = view.findViewById(R.id.marketplace_progressBar)
        recyclerView = view.findViewById(R.id.marketplace_recyclerview)
        headerImage = view.findViewById(R.id.marketplace_header_image)
        customSearchView = view.findViewById(R.id.marketplace_search_layout)

        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView?.layoutManager = layoutManager

        // Must run after the findViewById calls above, because the observers dereference
        // customSearchView and headerImage with !!.
        updateMarketPlace()

        return view
    }

    /** Updates the marketplace view with data from the view model.
     * This function sets the header image, creates the recycler view adapter with the local list,
     * sets the custom fields for the search view and hides the progress bar.
     */
    private fun updateMarketPlace() {
        // Captured once so the observer hides the same bar that was shown here.
        val progressBar = progressBar
        // Make the progress bar visible
        progressBar?.visibility= View.VISIBLE

        // Observe changes in the marketplace data from the ViewModel
        viewModel.getMarketPlaceData().observe(viewLifecycleOwner) { marketPlace ->
            Log.d(TAG, "MARKET PLACE CHANGE")

            // Set header image if not empty
            val headerImageUrl = viewModel.getHeaderImage()
            // No Glide request is made for a null or empty URL, leaving the layout's default
            // image.
            if (!headerImageUrl.isNullOrEmpty()) {
                Glide.with(requireContext())
                    .load(headerImageUrl)
                    .into(headerImage!!)
            }

            // The adapter gets its own copy, and null postings become an empty list.
            val marketPlaceList: ArrayList<MarketPlacePosting> = ArrayList(marketPlace.postings ?: ArrayList())

            // Set up recycler view adapter with the local list
            val adapter = MarketplaceAdapter(marketPlaceList, rowClickListener, requireContext())
            recyclerViewAdapter = adapter
            recyclerView?.adapter = adapter

            // Set up custom fields for search view
            customSearchView!!.setCustomFields(marketPlace.marketPlaceHeader.searchableCustomFields!!)

            // Hide the progress bar
            progressBar?.visibility= View.GONE
        }

        // Observe changes in the custom field search state
        customSearchView!!.getState().observe(viewLifecycleOwner) { searchState ->
            // Update the recycler view adapter with filtered data
            val filteredList = viewModel.getFilteredList(searchState)
            // Every search state change replaces the adapter, so the list shows the filtered
            // result instead of the full postings.
            val adapter = MarketplaceAdapter(filteredList, rowClickListener, requireContext())
            recyclerViewAdapter = adapter
            recyclerView?.adapter = adapter
        }
    }


    private fun setupToolbar(view: View) {
        // The title and back flag are read with ContentListFragment's keys, so those must keep the
        // same strings newInstance writes here, or the title and back button disappear.
        val title = arguments?.getString(ContentListFragment.TITLE)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        // A host that is not MainActivity fails the cast; the error is only printed and the
        // toolbar stays unstyled.
        try {
            (activity as MainActivity).setToolbarStyle(toolbar, title)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // handle back button
        val fragmentBack: Boolean? = arguments?.getBoolean(ContentListFragment.FRAGMENT_BACK)
        // getBoolean gives false for a missing key; null only when there are no arguments.
        if (fragmentBack == true){
            val drawable = ResourcesCompat.getDrawable(
                resources,
                R.drawable.baseline_arrow_back,
                null)
            // Tinting is applied only when styling exists; Color.parseColor throws on a malformed
            // color string.
            if (SyncManager.styling != null) {
                // BlendModeColorFilter needs API 29; older devices use the deprecated PorterDuff
                // overload with the same SRC_ATOP mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    drawable?.colorFilter = BlendModeColorFilter(
                        Color.parseColor(SyncManager.styling?.navBarTintColor),
                        BlendMode.SRC_ATOP
                    )
                } else {
                    @Suppress("DEPRECATION")
                    drawable?.setColorFilter(
                        Color.parseColor(SyncManager.styling?.navBarTintColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
            toolbar.navigationIcon = drawable
            toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
            toolbar.setNavigationOnClickListener{
                requireActivity().onBackPressed()
            }
        }

    }

}
