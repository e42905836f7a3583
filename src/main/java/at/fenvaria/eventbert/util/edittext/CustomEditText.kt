/*
 * An edit text that reports every pre-IME key event to an optional observer and swallows the back
 * key. The observer is called before the back check, so it still sees back presses.
 */
package at.fenvaria.eventbert.util.edittext

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class CustomEditText : AppCompatEditText {

    var keyEventObserver: DispatchKeyEventListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr)

    override fun dispatchKeyEventPreIme(event: KeyEvent?): Boolean {
        Log.d(this.javaClass.simpleName, "dispatchKeyEvent")
        Log.d(this.javaClass.simpleName, "action: ${event?.action}")
        Log.d(this.javaClass.simpleName, "keyCode: ${event?.keyCode}")
        keyEventObserver?.onDispatchKeyEvent(event)
        // Returning true for both the down and up of back keeps the event from reaching the input
        // method and from further dispatch.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK)
            return true
        return super.dispatchKeyEventPreIme(event)
    }

}
