/*
 * Declares the REST endpoints as Retrofit calls. Relative paths resolve against the client's base
 * URL, and a returned Call sends nothing until it is executed or enqueued. Most reads take an
 * update timestamp, which is sent as the updated query parameter. The client's converter turns
 * response bodies into the declared types.
 */
package at.fenvaria.eventbert.apiclient

import at.fenvaria.eventbert.data.AuthStateResponse
import at.fenvaria.eventbert.data.EventCode
import at.fenvaria.eventbert.data.FCMRegistration
import at.fenvaria.eventbert.data.Quiz
import at.fenvaria.eventbert.data.Styling
import at.fenvaria.eventbert.data.agendaitem.AgendaItemDto
import at.fenvaria.eventbert.data.agendaitem.AgendaItemRoomDto
import at.fenvaria.eventbert.data.blog.BlogDto
import at.fenvaria.eventbert.data.calendar.EventbertCalendarDto
import at.fenvaria.eventbert.data.mapviewitem.MapViewItemDto
import at.fenvaria.eventbert.data.menuitem.MenuItemDto
import at.fenvaria.eventbert.data.timeline.Author
import at.fenvaria.eventbert.data.timeline.TimelineDto
import at.fenvaria.eventbert.data.timeline.TimelineReaction
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface MyJsonService {

    /**
     * Registers a device with form fields and parses the server's reply into FCMRegistration.
     */
    @POST("api/v4/devices/")
    @FormUrlEncoded
    fun postFCMRegistration(
            @Field(value = "name") name : String,
            @Field(value = "type") type : String,
            @Field(value = "registration_id") registration_id : String,
            @Field(value = "app_version") app_version : String) : Call<FCMRegistration>

    /**
     * Updates the registration whose id fills the path; the type argument is sent under the form
     * field named value.
     */
    @PUT("api/v4/devices/{id}/")
    @FormUrlEncoded
    fun updateFCMRegistration(
            @Path("id") id : Long,
            @Field(value = "name") name : String,
            @Field(value = "value") type : String,
            @Field(value = "registration_id") registration_id : String,
            @Field(value = "app_version") app_version : String) : Call<FCMRegistration>

    /**
     * The timestamp string goes into the query unchanged, so its format is set entirely by the
     * caller.
     */
    @GET("api/v4/agenda_item/")
    fun getAgendaItems(@Query("updated") updateTimestamp : String) : Call<List<AgendaItemDto>>

    /**
     * With encoded = true, slashes in path are kept as they are, so a caller can pass a whole
     * relative path such as a/b/items/ instead of a single segment.
     */
    @GET("{path}")
    fun getAlternateAgendaItems(@Path(value = "path", encoded = true) path : String) : Call<List<AgendaItemDto>>

    @GET("api/v4/map_view_item/")
    fun getMapViewItems(@Query("updated") updateTimestamp : String) : Call<List<MapViewItemDto>>

    @GET("api/v4/blog/{id}/")
    fun getBlogById(@Path("id") id : Long, @Query("updated") updateTimestamp : String) : Call<BlogDto>

    @GET("api/v4/calendar/{id}/")
    fun getCalendarById(@Path("id") id : Long, @Query("updated") updateTimestamp : String) : Call<EventbertCalendarDto>

    @GET("api/v4/time_line/{id}/")
    fun getTimelineById(@Path("id") id : Long, @Query("updated") updateTimeStamp : String) : Call<TimelineDto>

    @GET("api/v4/time_line_reaction/")
    fun getTimelineReactions(@Query("updated") updateTimeStamp: String) : Call<List<TimelineReaction>>

    /**
     * Adds a reaction to the posting whose id is sent as the form field posting.
     */
    @FormUrlEncoded
    @POST("api/v4/time_line_reaction/")
    fun postTimelineReaction(@Field(value = "posting") posting : Long) : Call<TimelineReaction>

    /**
     * Delete calls return a raw ResponseBody that is not converted to any type, and the caller
     * should close it after reading.
     */
    @DELETE("api/v4/time_line_reaction/{id}")
    fun deleteTimeLineReaction(@Path("id") reactionId : Long) : Call<ResponseBody>

    @DELETE("api/v4/time_line_posting/{id}/")
    fun deleteTimeLinePosting(@Path("id") id : Long) : Call<ResponseBody>

    @GET("api/v4/who_am_i/")
    fun getCurerentUser() : Call<Author>

    @GET("api/v4/menu_item/")
    fun getMenuItems(@Query("updated") updateTimestamp : String) : Call<List<MenuItemDto>>

    @GET("api/v4/conference_room/")
    fun getRoomItems(@Query("updated") updateTimestamp: String) : Call<List<AgendaItemRoomDto>>

    @GET("api/v4/styling/")
    fun getStylingItem(@Query("updated") updateTimestamp: String) : Call<List<Styling>>

    /**
     * Both overloads hit the same endpoint; this one sends no language query.
     */
    @GET("api/v4/apps/")
    fun getEventApps() : Call<List<EventCode>>

    /**
     * Sends language as a query parameter.
     */
    @GET("api/v4/apps/")
    fun getEventApps(@Query("language") language : String) : Call<List<EventCode>>

    @GET("api/v4/authstate/")
    fun getAuthState() : Call<AuthStateResponse>

    @GET("api/v4/quiz/")
    fun getQuizItems() : Call<List<Quiz>>

    /**
     * Requests a token with the form fields grant_type, client_id and client_secret, the shape of
     * an OAuth2 client-credentials request; the reply maps onto AccessTokenResponse.
     */
    @FormUrlEncoded
    @POST("api/v4/token/")
    fun getAccessToken(
            @Field(value = "grant_type") grant_type : String,
            @Field(value = "client_id") client_id : String,
            @Field(value = "client_secret") client_secret : String) : Call<AccessTokenResponse>
}
