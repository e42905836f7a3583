/*
 * Creates a MarketplaceListViewModel for the given id list, whatever ViewModel class is requested.
 */
package at.fenvaria.eventbert.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import at.fenvaria.eventbert.ui.view_model.MarketplaceListViewModel

class MarketPlaceListViewModelFactory(private val marketPlaceIdList: ArrayList<Long>) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return MarketplaceListViewModel(marketPlaceIdList) as T
    }
}
