/*
 * Receives a marketplace sync's result, either the Retrofit response or the error, plus a separate
 * notice that carries an updated marketplace's id.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.marketplace.MarketPlaceDto
import retrofit2.Call
import retrofit2.Response

interface MarketPlaceSyncCallback {

    fun onMarketPlaceSyncSuccess(call : Call<MarketPlaceDto>, response : Response<MarketPlaceDto>)
    fun onMarketPlaceSyncFailure(call : Call<MarketPlaceDto>, t : Throwable)

    fun onMarketPlaceUpdate(updateMarketPlaceId: Long)
}
