/*
 * Shows a full-screen offline page and a dialog on top of it that cannot be dismissed. The
 * dialog's button starts MainActivity. When SyncManager.styling has been loaded, its nav bar
 * colour tints both the page and the status bar. The dialog is kept in a field so that onDestroy
 * can dismiss it before the activity goes away.
 */
package at.fenvaria.eventbert.ui.offlinescreen

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowInsetsControllerCompat
import at.fenvaria.eventbert.MainActivity
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.apiclient.SyncManager

class OfflineActivity : AppCompatActivity() {

    /**
     * Set in onCreate and cleared in onDestroy, so the dialog is never left attached to a
     * destroyed activity window.
     */
    private var offlineDialog: CustomDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.offline_activity_layout)
        // Without loaded styling, the layout's own background and the default status bar
        // appearance stay as they are.
        if (SyncManager.styling != null) {
            val color = Color.parseColor(SyncManager.styling?.navBarBackgroundColor)
            val offlineLayout = findViewById<LinearLayout>(R.id.offline_layout)
            offlineLayout.setBackgroundColor(color)
            // Setting window.statusBarColor has an effect only while this flag is set, so the flag
            // must come before setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            setStatusBarColor()
        }

        // show offline dialog
        val dialog = CustomDialog(this)
        offlineDialog = dialog
        // Back presses and outside touches cannot close the dialog, so its button is the only way
        // off this screen.
        dialog.setCancelable(false)
        dialog.window!!.setBackgroundDrawableResource(R.color.offline_dialog_background)
        dialog.show()
    }

    override fun onDestroy() {
        offlineDialog?.dismiss()
        offlineDialog = null
        super.onDestroy()
    }

    private fun setStatusBarColor() {
        // A dark-mode status bar gets light icons (setAppearanceLightStatusBars false). Otherwise
        // the icons are drawn dark for a light bar.
        this.window.statusBarColor = Color.parseColor(SyncManager.styling?.navBarBackgroundColor)
        if (SyncManager.styling?.statusBarDarkMode == true) {
            Log.d(this::class.java.simpleName, "statusBarColor darkmode TRUE")
            val insetsController =
                WindowInsetsControllerCompat(window, findViewById(android.R.id.content))
            insetsController.setAppearanceLightStatusBars(false)
        } else {
            Log.d(this::class.java.simpleName, "statusBarColor darkmode FALSE")
            val insetsController =
                WindowInsetsControllerCompat(window, findViewById(android.R.id.content))
            insetsController.setAppearanceLightStatusBars(true)
        }
    }

    /**
     * This is a nested class rather than an inner one, so the activity used to launch MainActivity
     * is passed in explicitly.
     */
    class CustomDialog(val activity: Activity) : Dialog(activity) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            setContentView(R.layout.offline_dialog_layout)
            val dialogButton = findViewById<TextView>(R.id.offline_dialog_button)
            dialogButton.setOnClickListener {
                // Each tap starts a new MainActivity, but this activity is not finished and the
                // dialog is not dismissed here.
                val intent = Intent(context, MainActivity::class.java)
                activity.startActivity(intent)
            }
        }
    }
}
