/*
 * A view model that exposes marketplace list data as LiveData. Building it, and each later load
 * request, schedules a delayed main-thread task that replaces the list with three fixed test
 * entries.
 */
package at.fenvaria.eventbert.ui.view_model

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import at.fenvaria.eventbert.data.marketplace.MarketPlace
import at.fenvaria.eventbert.data.marketplace.MarketPlaceHeader

import java.util.ArrayList

class MarketplaceListViewModel(val marketPlaceIdList: ArrayList<Long>) : ViewModel() {

    /**
     * Starts as null, and nothing in this class assigns it.
     */
    var selectedElement: MutableLiveData<Long>? = null
    var listData = MutableLiveData<ArrayList<MarketPlace>>()

    init {
        loadMarketPlaceData()
    }

    /**
     * Queues another delayed load and returns the LiveData at once, so observers get the entries
     * only after the delay.
     */
    fun getListDataAfterTestLoad(): LiveData<ArrayList<MarketPlace>> {
        setTestData()
        return listData
    }

    fun loadMarketPlaceData() {
        setTestData()
    }

    private fun setTestData() {
        // post test data after 3 seconds
        Handler(Looper.getMainLooper()).postDelayed({
            val data: ArrayList<MarketPlace> = ArrayList()
            data.add(MarketPlace(MarketPlaceHeader(1, "Test1", "https://i.imgur.com/2F3Al82.jpeg", null), null))
            data.add(MarketPlace(MarketPlaceHeader(2, "Test2", "https://i.imgur.com/sBM9y7a.png", null), null))
            data.add(MarketPlace(MarketPlaceHeader(3, "Test3", "https://i.imgur.com/lhZoAOv.jpeg", null), null))

            listData.value = data
        }, 3000)
    }
}
