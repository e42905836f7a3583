/*
 * Holds a token and its type, and turns a relative lifetime in seconds into an absolute expiry
 * time when constructed.
 */
package at.fenvaria.eventbert.apiclient

import java.util.Calendar
import java.util.Date

class AccessToken(tokenType : String, token : String, expiresIn: Int) {

    var tokenType : String? = tokenType

    var token : String? = token

    var expiryTimestamp : Date?

    init {
        val c = Calendar.getInstance()
        c.add(Calendar.SECOND, expiresIn)
        expiryTimestamp = c.time
    }
}
