/*
 * Shows a list of marketplace entries for a set of ids and opens a detail fragment for a tapped
 * entry. The ids travel through the arguments as a Gson JSON string. onCreate parses them back and
 * hands them to MarketplaceListViewModel through a factory. onCreateView builds the toolbar and
 * calls updateList, which observes the view model's LiveData and swaps in a new adapter on each
 * emission.
 */
package at.fenvaria.eventbert.ui

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager
import at.fenvaria.eventbert.ui.view_model.MarketplaceListViewModel
import at.fenvaria.eventbert.util.marketplace.MarketplaceListAdapter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class MarketPlaceListFragment : Fragment() {
    val TAG: String = this.javaClass.simpleName

    lateinit var viewModel: MarketplaceListViewModel

    var listView: ListView? = null
    var listAdapter: MarketplaceListAdapter? = null
    var isRefreshing: Boolean = false
    var progressBar: ProgressBar? = null
    /**
     * Only a pull made while isRefreshing is false reaches updateList; pulls are ignored while the
     * flag is set.
     */
    var swipeRefreshListener: SwipeRefreshLayout.OnRefreshListener = SwipeRefreshLayout.OnRefreshListener {
        if (!isRefreshing) {
            isRefreshing = true
            updateList()
        }
    }

    companion object {
        private const val MARKETPLACE_LIST = "id_list"
        private const val TITLE = "title"
        private const val FRAGMENT_BACK = "showBackButton"

        /**
         * The TypeToken keeps the generic element type so Gson yields Long values rather than
         * Double.
         */
        private val MARKETPLACE_LIST_TYPE: Type = object : TypeToken<ArrayList<Long?>?>() {}.type

        fun newInstance(
            marketPlaceList: ArrayList<Long>,
            title: String?,
            fragmentBack: Boolean?
        ): MarketPlaceListFragment {
            val fragment = MarketPlaceListFragment()
            val bundle = Bundle()
            val gson = Gson()
            // For example, ids 3 and 7 are stored as "[3,7]" and read back in onCreate as an
            // ArrayList of 3L and 7L.
            val idsObjJson: String = gson.toJson(marketPlaceList)
            bundle.putString(MARKETPLACE_LIST, idsObjJson)
            bundle.putString(TITLE, title)
            bundle.putBoolean(FRAGMENT_BACK, fragmentBack ?: false)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val gson = Gson()
        // The arguments must hold the JSON written by newInstance. The factory is used only when
        // ViewModelProvider has no view model for this fragment yet; otherwise the existing one is
        // reused.
        val idsJsonObj: ArrayList<Long> = gson.fromJson(
            arguments?.getString(MARKETPLACE_LIST),
            MARKETPLACE_LIST_TYPE
        )

        viewModel =
            ViewModelProvider(this, MarketPlaceListViewModelFactory(idsJsonObj)).get(
                MarketplaceListViewModel::class.java
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.marketplace_list_fragment, container, false)
        setupToolbar(view)
        progressBar  = view.findViewById(R.id.marketplaceListProgressBar)
        listView = view.findViewById(R.id.marketplaceListView)
        updateList()
        return view
    }


    private fun updateList() {
        progressBar?.visibility = View.VISIBLE

        // Tied to viewLifecycleOwner, so delivery stops when the view is destroyed; each emitted
        // list replaces the adapter and hides the progress bar, and a null list throws at the
        // assertion.
        viewModel.listData.observe(viewLifecycleOwner) { marketPlaceList ->
            listAdapter = MarketplaceListAdapter(requireContext(), R.layout.marketplace_list_cell, marketPlaceList!!)
            listView?.adapter = listAdapter
            progressBar?.visibility = View.GONE
        }


        // A tap opens MarketplaceFragment as a child fragment for the entry's header id and title,
        // with its back button enabled.
        listView?.setOnItemClickListener { _, _, position, _ ->
            val clickedItem = listAdapter?.getItem(position)
            (activity as MainActivity).addChildFragment(
                MarketplaceFragment.newInstance(
                    clickedItem!!.marketPlaceHeader!!.id!!,
                    clickedItem.marketPlaceHeader!!.title, true
                ) as Fragment?
            )
        }

    }

    private fun setupToolbar(view: View) {
        val title = arguments?.getString(ContentListFragment.TITLE)
        val toolbar: Toolbar = view.findViewById(R.id.toolbar)

        try {
            (activity as MainActivity).setToolbarStyle(toolbar, title)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val backB = arguments?.getBoolean(ContentListFragment.FRAGMENT_BACK)
        if (backB != null && backB) {
            val backButton =
                ResourcesCompat.getDrawable(resources, R.drawable.baseline_arrow_back, null)
            // The tint is applied only when styling exists; navBarTintColor must be a string
            // Color.parseColor accepts, or it throws IllegalArgumentException.
            if (SyncManager.getStyling() != null) {
                // BlendModeColorFilter exists only from API 29 (Q); older versions use the
                // PorterDuff overload with the same SRC_ATOP mode.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                    backButton?.colorFilter = BlendModeColorFilter(
                        Color.parseColor(SyncManager.getStyling()?.navBarTintColor),
                        BlendMode.SRC_ATOP
                    )
                } else {
                    backButton?.setColorFilter(
                        Color.parseColor(SyncManager.getStyling()?.navBarTintColor),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
            toolbar.navigationIcon = backButton
            toolbar.setNavigationContentDescription(R.string.content_label_toolbar_back_button)
            toolbar.setNavigationOnClickListener {
                requireActivity().onBackPressed()
            }
        }
    }

}
