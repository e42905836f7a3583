package at.fenvaria.eventbert

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import at.fenvaria.eventbert.data.EventCode
import at.fenvaria.eventbert.ui.EventChooserActivity
import at.fenvaria.eventbert.ui.EventChooserListActivity
import at.fenvaria.eventbert.ui.EventLanguageChooserActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app as Android does, with Robolectric as its host and the stand-in event server behind it, and shows
 * each screen a person would see: a PNG under target/ and the screen's visible texts. Given -Dstart.eventCode=CODE
 * it types the code into the event chooser and presses OK, or in the event-list chooser taps the event with that code
 * and logs in (a language offered is picked by -Dstart.language, else the one of the code). Not part of the suite
 * (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {

    @After
    fun stop() {
        TestHost.stopServer()
    }

    @Test
    fun start() {
        TestHost.startServer()
        println("event server: ${TestHost.server!!.baseUrl()}, application: ${TestHost.context.javaClass.name}")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setComponent(ComponentName(TestHost.context, MainActivity::class.java))
        val main = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        settle()
        val chooserIntent = shadowOf(main).nextStartedActivity
        val chooser: Activity = when (chooserIntent?.component?.className) {
            EventChooserActivity::class.java.name -> Robolectric.buildActivity(EventChooserActivity::class.java, chooserIntent)
                .setup().get().also { chooser -> TestHost.waitUntil { chooser.btnOk.isEnabled } }
            EventChooserListActivity::class.java.name -> Robolectric.buildActivity(EventChooserListActivity::class.java, chooserIntent)
                .setup().get().also { chooser -> TestHost.waitUntil { (chooser.eventCodeListAdapter?.itemCount ?: 0) > 0 } }
            else -> {
                show(main, "start")
                return
            }
        }
        settle()
        show(chooser, "start")

        val code = System.getProperty("start.eventCode") ?: return
        if (chooser is EventChooserActivity) typeCode(chooser, code) else tapEvent(chooser as EventChooserListActivity, code)
        if (!chooser.isFinishing) {
            settle()
            show(chooser, "chooser")
            return
        }
        shadowOf(main).receiveResult(chooserIntent, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        settle()
        val next = shadowOf(main).nextStartedActivity
        show(main, "main")
        if (next != null) {
            val activityClass = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            show(Robolectric.buildActivity(activityClass, next).setup().get().also { settle() }, "next")
        }
    }

    /** Types the code and presses OK; a language offered is picked by -Dstart.language, else the one of the code. */
    private fun typeCode(chooser: EventChooserActivity, code: String) {
        chooser.etEventCode.setText(code)
        chooser.btnOk.performClick()
        TestHost.waitUntil(30000) {
            chooser.isFinishing || !chooser.syncInProgress && chooser.tvWarning.visibility == View.VISIBLE ||
                shadowOf(chooser).peekNextStartedActivity() != null
        }
        shadowOf(chooser).nextStartedActivity?.let { languageIntent ->
            val languages = Robolectric.buildActivity(EventLanguageChooserActivity::class.java, languageIntent).setup().get()
            settle()
            show(languages, "language")
            val pick = pickLanguage(languages.languageList, code)
            languages.languageRecyclerView!!.findViewHolderForAdapterPosition(pick)!!.itemView.performClick()
            shadowOf(chooser).receiveResult(languageIntent, shadowOf(languages).resultCode, shadowOf(languages).resultIntent)
            TestHost.waitUntil(30000) {
                chooser.isFinishing || !chooser.syncInProgress && chooser.tvWarning.visibility == View.VISIBLE
            }
        }
    }

    /** Taps the listed event that has the code, then the login button; a language dialog is answered as in typeCode. */
    private fun tapEvent(chooser: EventChooserListActivity, code: String) {
        val events = chooser.eventCodeListAdapter!!.eventCodeList
        val index = events.indexOfFirst { event -> event.eventCode == code || event.languages.any { it.eventCode == code } }
        if (index < 0) {
            println("no listed event has the code $code")
            return
        }
        chooser.eventCodeRecyclerView!!.scrollToPosition(index)
        settle()
        chooser.eventCodeRecyclerView!!.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        chooser.loginButton!!.performClick()
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let { languages ->
            val offered = events[index].languages
            println("== language dialog: ${offered.joinToString { it.langTitle }}")
            val pick = pickLanguage(offered, code)
            languages.listView.performItemClick(null, pick, pick.toLong())
        }
        runCatching { TestHost.waitUntil(30000) { chooser.isFinishing } }
    }

    /** The offered language that -Dstart.language names, else the one of the code, else the first. */
    private fun pickLanguage(offered: List<EventCode.Language>, code: String) =
        offered.indexOfFirst { it.language == System.getProperty("start.language") }.takeIf { it >= 0 }
            ?: offered.indexOfFirst { it.eventCode == code }.coerceAtLeast(0)

    /** Lets the main looper run what is due now and shortly after (layout, image loads, posted work). */
    private fun settle() {
        repeat(10) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    private fun show(activity: Activity, name: String) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File("target/screen-$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${activity.javaClass.simpleName}: ${file.absolutePath}")
        texts(decor).forEach { println("  $it") }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is EditText -> listOf("[${view.text.ifEmpty { view.hint ?: "" }}]")
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
