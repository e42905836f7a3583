/*
 * Holds a Firebase Cloud Messaging device registration: name, type, token, app version, device id,
 * active flag and optional creation date.
 */
package at.fenvaria.eventbert.data

import java.util.Date

class FCMRegistration ( id: Long,
                        name: String,
                        type: String,
                        token: String,
                        app_version: String,
                        device_id: String,
                        active: Boolean,
                        date: Date?) {
    var id = id
    var name = name
    var type = type
    /**
     * The constructor's token parameter is kept under this name.
     */
    var registration_id = token
    /**
     * Typed nullable although its constructor parameter is non-null, so it can be set to null
     * later.
     */
    var app_version: String? = app_version
    var device_id: String? = device_id
    var active = active
    var date_created = date
}
