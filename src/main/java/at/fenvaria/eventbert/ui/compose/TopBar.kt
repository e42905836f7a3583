/*
 * Builds a material top app bar with a colored title, optional trailing actions and a BackButton
 * arrow that appears only when a back callback is given.
 */
package at.fenvaria.eventbert.ui.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.TopAppBar
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import at.fenvaria.eventbert.R

@Composable
fun TopBar(
    modifier: Modifier = Modifier,
    title: String,
    titleColor: Color,
    backgroundColor: Color,
    actions: @Composable RowScope.() -> Unit = {},
    onBackPressed: (() -> Unit)? = null
) {
    
    // The back button is only shown when a back handler is given
    val navigationIcon: @Composable (() -> Unit)? = onBackPressed?.let { onBack ->
        { BackButton(onBackAction = remember(onBack) { { onBack() } }) }
    }
    
    // contentColor reuses titleColor so action icons match the title, while BackButton keeps its
    // own white tint.
    TopAppBar(
        modifier = modifier,
        title = {
            Text(
                text = title,
                color = titleColor)
        },
        backgroundColor = backgroundColor,
        contentColor = titleColor,
        navigationIcon = navigationIcon,
        actions = actions
    )

}
    /**
     * Sample bar titled "Test", with black text on the primary color resource and no back arrow,
     * since onBackPressed stays null.
     */
    @Composable
    fun DefaultTopBar() =
        TopBar(
            title = "Test",
            titleColor = Color(android.graphics.Color.BLACK),
            backgroundColor = colorResource(id = R.color.colorPrimary)
        )
