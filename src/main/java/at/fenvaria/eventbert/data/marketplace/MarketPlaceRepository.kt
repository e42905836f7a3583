/*
 * Loads marketplaces as observable LiveData, either all of them or one by id, and saves a single
 * marketplace.
 */
package at.fenvaria.eventbert.data.marketplace

import androidx.lifecycle.LiveData

interface MarketPlaceRepository {

    fun getAllMarketPlaces() : LiveData<List<MarketPlace>>
    fun getMarketPlaceById(id: Long) : LiveData<MarketPlace>
    fun saveMarketPlace(marketPlace: MarketPlace)
}
