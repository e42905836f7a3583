/*
 * Holds one onboarding page, with its sequence number and deleted flag.
 */
package at.fenvaria.eventbert.data

class OnboardingPage(var title: String, var description: String, var image: String, var action: String, var seqnbr: Int, var deleted: Boolean) {
}
