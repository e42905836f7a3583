/*
 * Shows a spinner filled from a string list in a dialog and reports the outcome through a
 * listener. Views are looked up and wired in onCreate, so spinner stays null until the dialog is
 * shown, and each button calls the listener before dismissing.
 */
package at.fenvaria.eventbert.util

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import at.fenvaria.eventbert.R

class SpinnerDialog(var mContext: Context, var selectionList: ArrayList<String>, var listener: SpinnerDialogListener) : Dialog(mContext) {
    var spinner: Spinner? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_spinner_chooser)

        spinner = findViewById(R.id.dialog_spinner)
        val adapter: ArrayAdapter<String> = ArrayAdapter(mContext, android.R.layout.simple_spinner_item, selectionList)
        spinner?.adapter = adapter
        val dialogOK = findViewById<Button>(R.id.dialogOK)
        val dialogCancel = findViewById<Button>(R.id.dialogCancel)
        dialogOK?.setOnClickListener {
            // Passes the position, an index into selectionList, not the string itself; it is null
            // while spinner is null.
            val spinnerElement = spinner?.selectedItemPosition
            listener.onSpinnerElementSelected(spinnerElement)
            dismiss()

        }
        dialogCancel.setOnClickListener {
            listener.onSpinnerDialogCancelled()
            dismiss()
        }
    }

    interface SpinnerDialogListener {
        fun onSpinnerElementSelected(selected: Int?)
        fun onSpinnerDialogCancelled()
    }
}
