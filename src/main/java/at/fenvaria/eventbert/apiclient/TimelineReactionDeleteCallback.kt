/*
 * Defines two callbacks: one receives a Retrofit response with a raw body, the other a Throwable.
 */
package at.fenvaria.eventbert.apiclient

import okhttp3.ResponseBody
import retrofit2.Response

interface TimelineReactionDeleteCallback {
    fun onDeleteSuccess(response: Response<ResponseBody>)
    fun onDeleteFailure(t: Throwable)
}
