/*
 * Links one menu item id to one quiz id as a pair.
 */
package at.fenvaria.eventbert.data.menuitem

data class MenuItemQuizCrossReference(
    val menuItemId: Long,
    val quizId: Long
)
