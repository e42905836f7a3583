/*
 * Holds the onboarding pages with a version number and a strict-mode flag.
 */
package at.fenvaria.eventbert.data

import java.util.ArrayList

class Onboarding(var pages: ArrayList<OnboardingPage>?, var version: Int, strictMode: Boolean) {
    var strict_mode: Boolean = strictMode
}
