/*
 * Builds a search bar with a query box, a dropdown of distance options and a collapsible panel of
 * per-field filters, and publishes the user's input through a LiveData of CustomFieldSearchState.
 * Construction inflates the layout and wires the dropdown, the filter button and the query box;
 * setCustomFields then builds one label and one input per field inside the panel. Each input's
 * listener finds the matching CustomField by key, writes its value and calls updateState, which
 * sets a fresh state object so observers fire. Panel expansion, the distance choice and the
 * initial field list are instead written into the current state in place, without notifying
 * observers.
 */
package at.fenvaria.eventbert.ui

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.CustomField
import at.fenvaria.eventbert.data.SearchableCustomField
import at.fenvaria.eventbert.data.SearchableCustomFieldType
import at.fenvaria.eventbert.util.transformIntoDatePicker
import at.fenvaria.eventbert.util.transformIntoDateTimePicker
import at.fenvaria.eventbert.util.transformIntoTimePicker

class CustomFieldSearchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    private val TAG = this::class.java.simpleName

    /**
     * Set only by setCustomFields; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchableCustomFields : ArrayList<SearchableCustomField>

    // live data objects
    var searchViewState = MutableLiveData(CustomFieldSearchState())
    /**
     * Hands observers the state typed as read-only LiveData.
     */
    fun getState(): LiveData<CustomFieldSearchState> {
        return this.searchViewState
    }

    /**
     used to update live data object
     **/
    fun updateState(oldSearchViewState: CustomFieldSearchState) {
        // Copies the four properties into a new CustomFieldSearchState and assigns it. Setting
        // value on MutableLiveData notifies active observers and must happen on the main thread.
        // Callers first mutate the current state's CustomField objects and then pass that state
        // in, so the new object carries those edits.
        this.searchViewState.value = CustomFieldSearchState(oldSearchViewState.mainQuery, oldSearchViewState.mainDropDownValue, oldSearchViewState.expanded, oldSearchViewState.customFields)
    }

    /**
     * Assigned in init, which runs before any other member can use it. Declared before init, as
     * Kotlin requires for a property init assigns.
     */
    lateinit var customFieldLayout: ConstraintLayout

    init {
        // attachToRoot is true, so the layout's views become children of this view; every
        // findViewById below depends on this running first.
        LayoutInflater.from(context).inflate(R.layout.search_layout, this, true)

        setupMainDropdown()

        // add listener
        customFieldLayout = findViewById(R.id.custom_search_field_layout)
        val filterButton: ImageButton = findViewById(R.id.filter_button)
        // The toggle keys off the panel's current visibility, so the first click hides the panel
        // if the layout XML leaves it visible.
        filterButton.setOnClickListener {
            if(customFieldLayout.visibility == GONE) {
                customFieldLayout.visibility = VISIBLE
                // The expanded flag follows visibility but is written into the existing state
                // object, so observers only see it with the next updateState.
                searchViewState.value?.expanded = true
            }
            else{
                customFieldLayout.visibility = GONE
                searchViewState.value?.expanded = false
            }

        }

        // remove the margin of the search text field
        val searchView: SearchView = findViewById(R.id.search_field)
        // search_edit_frame is the inner frame of the appcompat SearchView. Its layout params are
        // replaced outright: width wrap, height match, start margin zero.
        val searchPlate = searchView.findViewById(R.id.search_edit_frame) as LinearLayout
        val layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        layoutParams.marginStart = 0
        searchPlate.layoutParams = layoutParams

        // Both callbacks return false and write nothing into the state, so mainQuery is not
        // updated from typing here. For submit, false leaves the default action to SearchView.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
    }

    private fun setupMainDropdown(){

        val mainDropDown: Spinner = findViewById(R.id.search_dropdown)
        // The selected string is stored verbatim in mainDropDownValue, for example "50km".
        val items = arrayListOf<String>("---", "10km", "50km", "100km", "200km")

        val dropdownAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, items)
        mainDropDown.adapter = dropdownAdapter

        // Captured by this listener only; cleared after the first selection callback.
        var spinnerInitialDisplay = true

        mainDropDown.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // A Spinner reports its initial selection, position 0, once after the adapter is
                // set. The flag swallows that callback so the default entry is never stored. A
                // later pick of position 2 writes "50km" into the current state in place, without
                // updateState.
                if (! spinnerInitialDisplay) {
                    searchViewState.value?.mainDropDownValue = (parent as Spinner).adapter.getItem(position).toString()
                } else {
                    spinnerInitialDisplay = false
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
    }

    /**
     * Must run after construction, since it fills customFieldLayout, which init assigns.
     */
    fun setCustomFields(newCustomFields: ArrayList<SearchableCustomField>){
        // Sorts the caller's list in place by SearchableCustomField's natural order, which also
        // becomes the top-to-bottom row order. The same list object is then kept in
        // searchableCustomFields.
        newCustomFields.sort()
        searchableCustomFields = newCustomFields

        val initializedFields = ArrayList<CustomField>()
        // Each child gets a ViewGroup.LayoutParams copy of this, which carries only the panel's
        // width and height values.
        val inflateParams = customFieldLayout.layoutParams
        val labels = arrayListOf<View>()
        val valueFields = arrayListOf<View>()

        for(scField in searchableCustomFields){
            // Each listener captures this iteration's field, and its key selects which CustomField
            // the listener updates.
            val field = scField

            // handle scField
            val label = TextView(context)
            label.layoutParams = ViewGroup.LayoutParams(inflateParams)
            label.text = scField.title
            // Every child needs an id before setConstraints can clone and connect it.
            // generateViewId returns ids that do not clash with resource ids.
            label.id = generateViewId()
            customFieldLayout.addView(label)
            labels.add(label)

            // Types not listed fall to the else branch and get no input; the label is then removed
            // after the when.
            when (scField.type) {

                SearchableCustomFieldType.TEXT -> {
                    val textView = EditText(context)
                    textView.layoutParams = ViewGroup.LayoutParams(inflateParams)
                    textView.id = generateViewId()

                    customFieldLayout.addView(textView)
                    valueFields.add(textView)

                    // One CustomField per created input, carrying the field's key and type, so
                    // keys tie the inputs to entries in initializedFields.
                    initializedFields.add(CustomField(field.key, field.type))

                    textView.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun afterTextChanged(p0: Editable?) {
                            Log.d(TAG, "text_value: onTextChange")
                            // TEXT and CHOICE listeners search the list held by the current state,
                            // while the other types search initializedFields. At the end of
                            // setCustomFields the state is given initializedFields itself, so both
                            // start out as the same list. The double bang throws if the state or
                            // its list is null.
                            val tmp_cf_values = searchViewState.value?.customFields
                            for (cf in tmp_cf_values!!) {
                                if (cf.key == field.key) {
                                    cf.text_value = p0?.toString()
                                    updateState(searchViewState.value!!)
                                }
                            }
                        }
                    })

                }
                SearchableCustomFieldType.INTEGER -> {
                    val numberView = EditText(context)
                    numberView.layoutParams = ViewGroup.LayoutParams(inflateParams)
                    // TYPE_CLASS_NUMBER without the signed flag shows a digits-only keyboard, so a
                    // minus sign is not typed here.
                    numberView.inputType = InputType.TYPE_CLASS_NUMBER
                    numberView.id = generateViewId()

                    customFieldLayout.addView(numberView)
                    valueFields.add(numberView)

                    initializedFields.add(CustomField(field.key, field.type))

                    numberView.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun afterTextChanged(p0: Editable?) {
                            for (cf in initializedFields) {
                                if (cf.key == field.key) {
                                    // Text that is not a valid Int becomes null. "42" gives 42,
                                    // "3000000000" exceeds Int and gives null, and a cleared field
                                    // also gives null. The state is pushed again on every edit,
                                    // even when the value is unchanged.
                                    val value = p0?.toString()?.toIntOrNull()
                                    cf.integer_value = value

                                    updateState(searchViewState.value!!)
                                }
                            }
                        }
                    })
                }
                SearchableCustomFieldType.DOUBLE -> {
                    val decimalView = EditText(context)
                    decimalView.layoutParams = ViewGroup.LayoutParams(inflateParams)
                    decimalView.id = generateViewId()
                    decimalView.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

                    customFieldLayout.addView(decimalView)
                    valueFields.add(decimalView)

                    initializedFields.add(CustomField(field.key, field.type))

                    decimalView.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun afterTextChanged(p0: Editable?) {
                            for (cf in initializedFields) {
                                if (cf.key == field.key) {
                                    val value = p0?.toString()?.toDoubleOrNull()
                                    cf.decimal_value = value

                                    updateState(searchViewState.value!!)
                                }
                            }
                        }
                    })
                }
                SearchableCustomFieldType.DATE -> {
                    val dateView = EditText(context)
                    dateView.layoutParams = ViewGroup.LayoutParams(inflateParams)
                    dateView.id = generateViewId()

                    // The stored value is the formatted text, not a
                    // parsed date.
                    dateView.transformIntoDatePicker(context, DATE_FORMAT)

                    customFieldLayout.addView(dateView)
                    valueFields.add(dateView)

                    initializedFields.add(CustomField(field.key, field.type))

                    dateView.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun afterTextChanged(p0: Editable?) {
                            Log.d(TAG, "date_value: onTextChange")
                            for (cf in initializedFields) {
                                if (cf.key == field.key) {
                                    cf.date_value = p0?.toString()

                                    updateState(searchViewState.value!!)
                                }
                            }
                        }
                    })
                }
                SearchableCustomFieldType.DATE_TIME -> {
                    val dateTimeView = EditText(context)
                    dateTimeView.layoutParams = ViewGroup.LayoutParams(inflateParams)
                    dateTimeView.id = generateViewId()

                    // The stored value stays text.
                    dateTimeView.transformIntoDateTimePicker(context, DATE_TIME_FORMAT)

                    customFieldLayout.addView(dateTimeView)
                    valueFields.add(dateTimeView)

                    initializedFields.add(CustomField(field.key, field.type))

                    dateTimeView.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun afterTextChanged(p0: Editable?) {
                            Log.d(TAG, "date_time_value: onTextChange")
                            for (cf in initializedFields) {
                                if (cf.key == field.key) {
                                    cf.date_time_value = p0?.toString()
                                    updateState(searchViewState.value!!)
                                }
                            }
                        }
                    })
                }
                SearchableCustomFieldType.TIME -> {
                    val timeView = EditText(context)
                    timeView.layoutParams = ViewGroup.LayoutParams(inflateParams)
                    timeView.id = generateViewId()

                    // The stored value stays text.
                    timeView.transformIntoTimePicker(context, TIME_FORMAT)

                    customFieldLayout.addView(timeView)
                    valueFields.add(timeView)

                    initializedFields.add(CustomField(field.key, field.type))

                    timeView.addTextChangedListener(object : TextWatcher {
                        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                        }

                        override fun afterTextChanged(p0: Editable?) {
                            Log.d(TAG, "time_value: onTextChange")
                            for (cf in initializedFields) {
                                if (cf.key == field.key) {
                                    cf.time_value = p0?.toString()
                                    updateState(searchViewState.value!!)
                                }
                            }
                        }
                    })
                }
                SearchableCustomFieldType.CHOICE -> {
                    // With null values no spinner is created, so this field ends up with no row.
                    if (scField.values != null) {
                        // The values are cast to ArrayList<String>, and the adapter shows each
                        // entry as one dropdown row in list order.
                        val items = scField.values!! as ArrayList<String>

                        val dropdownAdapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, items)
                        val dropdown = Spinner(context)
                        dropdown.layoutParams = ViewGroup.LayoutParams(inflateParams)
                        dropdown.adapter = dropdownAdapter
                        dropdown.id = generateViewId()

                        customFieldLayout.addView(dropdown)
                        valueFields.add(dropdown)

                        initializedFields.add(CustomField(field.key, field.type))

                        var spinnerInitialDisplay = true // is called once at the beginning
                        dropdown.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onItemSelected( parent: AdapterView<*>?, view: View?, position: Int, id: Long)
                            {
                                // This uses the same first-callback skip as the main dropdown, so
                                // the preselected first entry is not stored. Only a later user
                                // pick writes its string into choice_value.
                                if (! spinnerInitialDisplay) {
                                    val tmp_cf_values = searchViewState.value?.customFields
                                    for (cf in tmp_cf_values!!) {
                                        if (cf.key == field.key) {
                                            cf.choice_value = (parent as Spinner).adapter.getItem(position).toString()
                                            updateState(searchViewState.value!!)
                                        }
                                    }
                                } else {
                                    spinnerInitialDisplay = false
                                }
                            }

                            override fun onNothingSelected(p0: AdapterView<*>?) {

                            }

                        }
                    }
                }
                else -> {}
            }
            // A field that got no input view shows no label either, so both lists stay aligned.
            if (valueFields.size < labels.size) {
                // Labels are always added before the when, so a field without an input leaves
                // labels one ahead of valueFields. For fields TEXT and CHOICE with null values,
                // the second pass ends with two labels and one input, and the second label is
                // dropped.
                customFieldLayout.removeView(label)
                labels.remove(label)
            }
        }

        // This runs after all children are added, because ConstraintSet.clone reads the panel's
        // current children and their ids.
        setConstraints(customFieldLayout, labels, valueFields)
        // initializedFields is assigned into the current state in place, so observers are not
        // notified until the first edit calls updateState.
        searchViewState.value?.customFields = initializedFields
    }


    /**
     * Stacks the rows vertically: the first label goes to the panel top, each later label sits
     * under the previous input, and each input sits under its own label. For two rows this gives
     * label0 to panel top, value0 under label0, label1 under value0 and value1 under label1.
     * labels and valueFields must be the same size with matching indexes. With no fields the loop
     * does nothing and the clone is reapplied unchanged. Only vertical constraints are set.
     */
    private fun setConstraints(customFields: ConstraintLayout, labels: ArrayList<View>, valueFields: ArrayList<View>){
        val constraintSet = ConstraintSet()
        constraintSet.clone(customFields)

        for(i in labels.indices){

            if(i == 0) { constraintSet.connect(labels[i].id,ConstraintSet.TOP,customFields.id,ConstraintSet.TOP) }
            else { constraintSet.connect(labels[i].id,ConstraintSet.TOP,valueFields[i-1].id,ConstraintSet.BOTTOM) }
            constraintSet.connect(valueFields[i].id,ConstraintSet.TOP,labels[i].id,ConstraintSet.BOTTOM)
        }
        // applyTo writes the connections back onto the panel's children.
        constraintSet.applyTo(customFields)
    }

    /**
     * Pattern strings are handed to the picker helpers, and the date, date-time and time values
     * stored in the state are text in these shapes.
     */
    companion object {
        // date and time format
        const val TIME_FORMAT = "HH:mm"
        const val DATE_TIME_FORMAT = "dd.MM.yyyy HH:mm"
        const val DATE_FORMAT = "dd.MM.yyyy"
    }
}
