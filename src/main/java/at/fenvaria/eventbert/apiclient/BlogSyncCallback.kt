/*
 * Reports a blog sync: the Retrofit response with the blog, an updated blog's id, or the error
 * with a possibly null call.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.blog.BlogDto
import retrofit2.Call
import retrofit2.Response

interface BlogSyncCallback {
    fun onBlogSyncSuccess(call: Call<BlogDto>, response: Response<BlogDto>)
    fun onBlogUpdate(updatedBlogId: Long)
    fun onBlogSyncFailure(call: Call<BlogDto>?, t: Throwable)
}
