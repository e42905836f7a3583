/*
 * Carries an auth state reply whose user stays null until something sets it.
 */
package at.fenvaria.eventbert.data

class AuthStateResponse {
    var user: String? = null
}
