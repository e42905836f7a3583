/*
 * Holds one marketplace for the UI as LiveData and filters its postings against a search state.
 * The marketplace value stays null until the init block posts a fixed header and four postings to
 * the main thread after two seconds, which notifies observers of getMarketPlaceData.
 * getFilteredList walks the postings and keeps each one for which matchPosting returns true.
 * matchPosting reads the header's searchable fields to choose a comparison operator, so filtering
 * gives results only after that delayed value is set.
 */
package at.fenvaria.eventbert.ui.view_model

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import at.fenvaria.eventbert.data.FilterExpression
import at.fenvaria.eventbert.data.SearchableCustomField
import at.fenvaria.eventbert.data.SearchableCustomFieldType
import at.fenvaria.eventbert.data.marketplace.MarketPlace
import at.fenvaria.eventbert.data.marketplace.MarketPlaceHeader
import at.fenvaria.eventbert.data.marketplace.MarketPlacePosting
import at.fenvaria.eventbert.ui.CustomFieldSearchState

/**
 * Extends ViewModel, so one instance outlives configuration changes and the delayed load in init
 * runs once per instance, not once per screen rotation.
 */
class MarketplaceViewModel(val marketPlaceId: Long): ViewModel() {

    /**
     * Stays null until the delayed runnable in init assigns it. It is declared var, so replacing
     * the object would leave earlier observers of getMarketPlaceData attached to the old instance.
     */
    var marketPlace: MutableLiveData<MarketPlace> = MutableLiveData<MarketPlace>()
    var selectedElement: MutableLiveData<Long>? = null

    /**
     * Exposes the same object typed as read-only LiveData, so callers can observe it but cannot
     * set values through this reference.
     */
    fun getMarketPlaceData(): LiveData<MarketPlace> = marketPlace

    /**
     * Returns null both before the delayed load and when the header has no image.
     */
    fun getHeaderImage(): String? {
        return marketPlace.value?.marketPlaceHeader?.headerImg;
    }

    /**
     * Builds a new list on each call and keeps the postings' order. It returns an empty list while
     * marketPlace is null or has no postings, for example during the first two seconds after
     * construction.
     */
    fun getFilteredList(searchViewState: CustomFieldSearchState): ArrayList<MarketPlacePosting> {
        var result = ArrayList<MarketPlacePosting>()

        if(marketPlace.value?.postings != null)
        {
            marketPlace.value?.postings!!.forEach {
                if(matchPosting(it, searchViewState))
                {
                    result.add(it)
                }
            }
        }

        return result
    }

    /**
     * A non-empty main query takes precedence, and custom fields are not consulted at all in that
     * case. Custom fields are compared only when the main query is empty. Any path that does not
     * return true returns false.
     */
    private fun matchPosting(posting: MarketPlacePosting, searchViewState: CustomFieldSearchState):Boolean
    {
        var result = false

        if(searchViewState.mainQuery.isNotEmpty())
        {
            // Case-insensitive substring test: a query "MARKT" matches full text "alter markt". If
            // the query is not found, control falls through to the final return of false.
            if (posting.searchableFullText.lowercase().contains(searchViewState.mainQuery.lowercase()))
            {
                return true
            }
        }
        else
        {
            // When the main query is empty, a posting with null or empty custom fields never
            // matches.
            if(posting.customFields != null && posting.customFields!!.isNotEmpty())
            {
                // Every branch returns, so only the first custom field decides the match
                for(field in posting.customFields!!) {
                    // lastOrNull means that if the search state holds duplicate keys, the later
                    // entry wins. The search state's customFields must be non-null, and the
                    // numeric branches unwrap the value with !!, so they need a matching entry
                    // with a non-null value.
                    var searchField = searchViewState.customFields!!.lastOrNull {
                        it.key == field.key
                    }

                    // EQ applies when the header declares no searchable field with this key, or
                    // declares one whose filterExpr is null.
                    var filterExpr = FilterExpression.EQ
                    // Needs a non-null header and non-null searchableCustomFields. As with the
                    // search entries, the last entry with a matching key wins.
                    var searchableField = marketPlace.value?.marketPlaceHeader?.searchableCustomFields!!.lastOrNull {
                        it.key == field.key
                    }

                    if(searchableField != null)
                    {
                        filterExpr = searchableField.filterExpr ?: FilterExpression.EQ
                    }

                    // The posting field's own type picks the branch, not the type the header
                    // declares for that key.
                    when (field.type) {
                        SearchableCustomFieldType.INTEGER -> {
                            // The search value is the left operand and the posting value the
                            // right. So GT keeps postings whose value lies below the search value:
                            // a search of 10 matches a posting of 7, but not a posting of 12.
                            when (filterExpr) {
                                FilterExpression.GT -> {
                                    if (searchField?.integer_value!! > field.integer_value!!) {
                                        return true
                                    }
                                }

                                FilterExpression.GTE -> {
                                    if (searchField?.integer_value!! >= field.integer_value!!) {
                                        return true
                                    }
                                }

                                FilterExpression.LT -> {
                                    if (searchField?.integer_value!! < field.integer_value!!) {
                                        return true
                                    }
                                }

                                FilterExpression.LTE -> {
                                    if (searchField?.integer_value!! <= field.integer_value!!) {
                                        return true
                                    }
                                }

                                FilterExpression.EQ -> {
                                    if (searchField?.integer_value!! == field.integer_value!!) {
                                        return true
                                    }
                                }
                            }
                            // Reached when the chosen comparison fails; result is still false
                            // here.
                            return result
                        }
                        // Uses the same operand order as the integer branch, applied to
                        // decimal_value. For example, a search of 2.5 with LTE matches postings of
                        // 2.5 and 3.0, but not 2.0.
                        SearchableCustomFieldType.DOUBLE -> {
                            when (filterExpr) {
                                FilterExpression.GT -> {
                                    if (searchField?.decimal_value!! > field.decimal_value!!) {
                                        return true
                                    }
                                }

                                FilterExpression.GTE -> {
                                    if (searchField?.decimal_value!! >= field.decimal_value!!) {
                                        return true
                                    }
                                }

                                FilterExpression.LT -> {
                                    if (searchField?.decimal_value!! < field.decimal_value!!) {
                                        return true
                                    }
                                }

                                FilterExpression.LTE -> {
                                    if (searchField?.decimal_value!! <= field.decimal_value!!) {
                                        return true
                                    }
                                }

                                FilterExpression.EQ -> {
                                    if (searchField?.decimal_value!! == field.decimal_value!!) {
                                        return true
                                    }
                                }
                            }
                            return result
                        }
                        SearchableCustomFieldType.TEXT -> {
                            // Both values are lowercased before the containment test.
                            // A null posting value never matches.
                            if (field.text_value?.lowercase()
                                    ?.contains(searchField?.text_value!!.lowercase()) == true
                            ) {
                                result = true
                            }
                            return result
                        }
                        SearchableCustomFieldType.CHOICE -> {
                            // Uses substring containment, not equality, with both sides
                            // lowercased. So a search choice "logie" matches both "Neurologie" and
                            // "Radiologie". It needs a search entry with a non-null choice_value.
                            if (field.choice_value?.lowercase()
                                    ?.contains(searchField?.choice_value!!.lowercase()) == true
                            ) {
                                result = true
                            }
                            return result
                        }
                        SearchableCustomFieldType.TIME -> {
                            throw NotImplementedError()
                        }
                        SearchableCustomFieldType.DATE -> {
                            throw NotImplementedError()
                        }
                        SearchableCustomFieldType.DATE_TIME -> {
                            throw NotImplementedError()
                        }
                    }
                }

            }
        }

        // Reached when a non-empty main query is not found in the full text, or when the posting
        // has no custom fields.
        return result
    }

    init {

        // The handler is bound to the main looper, so the runnable runs on the main thread, where
        // assigning LiveData.value is allowed. Code on a background thread would have to use
        // postValue instead.
        val handler = Handler(Looper.getMainLooper())
        // Waits two seconds; until the runnable runs, observers of getMarketPlaceData see no value
        // and getFilteredList returns an empty list.
        handler.postDelayed({
            // The searchable fields passed into the header are the list that matchPosting looks up
            // by key to choose a comparison operator.
            marketPlace.value = MarketPlace(
                MarketPlaceHeader(1,
                                    "Test Markt",
                                    "https://i.imgur.com/2F3Al82.jpeg",
                                    setCustomFieldTestData()),
                                    setPostingTestData())
        }, 2000)
    }

    /**
     * Builds five searchable fields keyed "1" to "5", one each of TEXT, DATE, CHOICE, TIME and
     * DATE_TIME. matchPosting pairs them with posting fields and search entries by that key.
     */
    private fun setCustomFieldTestData(): ArrayList<SearchableCustomField> {
        var fields = ArrayList<SearchableCustomField>()

        // The TEXT field passes null as its fifth argument, while the DATE, TIME and DATE_TIME
        // fields omit it and so take the constructor's default.
        fields.add(SearchableCustomField("1",
                                     1,
                                    "Text",
                                     at.fenvaria.eventbert.data.SearchableCustomFieldType.TEXT,
                                    null))

        fields.add(SearchableCustomField("2",
                                     3,
                                    "Date",
                                     at.fenvaria.eventbert.data.SearchableCustomFieldType.DATE))

        // The CHOICE field supplies a list of six options as its fifth argument.
        fields.add(SearchableCustomField("3",
                                     2,
                                    "Fachrichtung",
                                     at.fenvaria.eventbert.data.SearchableCustomFieldType.CHOICE,
                                    arrayListOf("---",
                                                            "Arzt für Allgemeinmedizin",
                                                            "Augenheilkunde und Optometrie",
                                                            "Hals- Nasen und Ohrenheilkunde",
                                                            "Neurologie",
                                                            "Radiologie")))

        fields.add(SearchableCustomField("4",
                                     4,
                                    "Time",
                                     at.fenvaria.eventbert.data.SearchableCustomFieldType.TIME))

        fields.add(SearchableCustomField("5",
                                     5,
                                    "DateTime",
                                     at.fenvaria.eventbert.data.SearchableCustomFieldType.DATE_TIME))

        return fields;
    }

    /**
     * Builds four postings with ids 1 to 4, in an order that getFilteredList keeps. Each one's
     * multi-line string uses "\n" to break into three lines. Postings 2 and 4 pass an empty string
     * in the seventh position, where postings 1 and 3 pass an image URL.
     */
    private fun setPostingTestData(): ArrayList<MarketPlacePosting> {
        var postings = ArrayList<MarketPlacePosting>()

        postings.add(MarketPlacePosting(1,
            "Posting1",
            "",
            "",
            false,
            "test1",
            "https://i.imgur.com/UfusWsL.jpg",
            null,
            null,
            "",
            "",
            1,
            1,
            1,
            "Dr. Leonard McCoy \n24. Aug 2020\n53 km",
                                null))

        postings.add(MarketPlacePosting(2,
            "Posting2",
            "",
            "",
            false,
            "test2",
            "",
            null,
            null,
            "",
            "",
            1,
            1,
            1,
            "Dr. Strange \n26. Okt 2020\n22 km",
            null))

        postings.add(MarketPlacePosting(3,
            "Posting3",
            "",
            "",
            false,
            "test3",
            "https://i.imgur.com/18wX5s6.jpg",
            null,
            null,
            "",
            "",
            1,
            1,
            1,
            "Dr. Dolittle \n20. Nov 2021\n75 km",
            null))

        postings.add(MarketPlacePosting(4,
            "Posting4",
            "",
            "",
            false,
            "test4",
            "",
            null,
            null,
            "",
            "",
            1,
            1,
            1,
            "Dr. Dumpf \n20. Nov 2021\n75 km",
                            null))


        return postings
    }
}
