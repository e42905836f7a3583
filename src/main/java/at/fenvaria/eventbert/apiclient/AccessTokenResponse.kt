/*
 * Gson maps the token endpoint's JSON body onto these properties through the snake_case names
 * given in @SerializedName.
 */
package at.fenvaria.eventbert.apiclient

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AccessTokenResponse(
        @Expose
        @SerializedName("token_type")
        var tokenType : String,

        @Expose
        @SerializedName("expires_in")
        var expiresIn : Int,

        @Expose
        @SerializedName("access_token")
        var accessToken : String
)
