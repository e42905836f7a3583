/*
 * Holds a quiz and its challenges, and success_level defaults to 0.
 */
package at.fenvaria.eventbert.data

data class Quiz(var id: Long, var title: String, var text: String, var image: String?, var success_level: Int = 0, var challenges: ArrayList<Challenge>?, var deleted: Boolean) {
}
