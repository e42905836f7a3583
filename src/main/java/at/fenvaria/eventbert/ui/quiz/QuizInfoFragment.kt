/*
 * Shows a full-screen translucent dialog with one of two info screens, location-based or beacon,
 * chosen by the type argument given to newInstance. The screen's button dismisses the dialog. Any
 * registered InfoFragmentDismissListener is told from onDestroy, so it hears of every destruction,
 * not only button presses, unless removeDismissListener was called first.
 */
package at.fenvaria.eventbert.ui.quiz

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import at.fenvaria.eventbert.R

class QuizInfoFragment : DialogFragment() {
    /**
     * Set through setDismissListener and notified in onDestroy.
     */
    var myDismissListener : InfoFragmentDismissListener? = null

    val TAG: String = this.javaClass.simpleName

    interface InfoFragmentDismissListener{
        fun onDismissInfoFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A frameless style with the same translucent full-screen theme that getTheme returns.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Any type other than the two constants leaves view and button null, so no content view is
        // returned.
        val type = arguments?.getString(TYPE)
        var view: View? = null
        var button: TextView? = null

        if(type == TYPE_LOCATION){
            view = inflater.inflate(R.layout.quiz_location_based_info_screen, container, false)
        }
        if(type == TYPE_BEACON){
            view = inflater.inflate(R.layout.quiz_beacon_info_screen, container, false)
        }

        // Each layout has its own button id, so the lookup must match the inflated screen.
        when(type){
            TYPE_LOCATION -> button = view?.findViewById(R.id.quiz_location_info_button) as TextView?
            TYPE_BEACON -> button = view?.findViewById(R.id.quiz_beacon_info_button) as TextView?
        }

        button?.setOnClickListener {
            dismiss()
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Done in onResume, when the dialog window exists, so that the dialog fills the screen in
        // both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    fun setDismissListener(listener: InfoFragmentDismissListener){
        this.myDismissListener = listener
    }

    fun removeDismissListener(){
        this.myDismissListener = null
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy")
        // Notifies the listener whatever caused the destruction.
        myDismissListener?.onDismissInfoFragment()
        super.onDestroy()
    }

    override fun getTheme(): Int {
        return android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
    }

    companion object {

        val TYPE = "type"
        val TYPE_BEACON = "type_beacon"
        val TYPE_LOCATION = "type_location"


        /**
         * The type should be TYPE_BEACON or TYPE_LOCATION for onCreateView to inflate a screen.
         */
        fun newInstance(type: String): QuizInfoFragment {
            val fragment = QuizInfoFragment()
            val args = Bundle()
            args.putString(TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }
}
