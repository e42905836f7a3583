/*
 * Lets LoginFragment report the login result to its host, such as LoginActivity.
 */
package at.fenvaria.eventbert.login

interface LoginWebFragmentCallback {
    fun onLoginSuccess()
    fun onLoginFailure()
}
