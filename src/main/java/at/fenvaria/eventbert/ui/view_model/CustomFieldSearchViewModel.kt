/*
 * A view model that only holds a mutable SearchableCustomField set when it is built.
 */
package at.fenvaria.eventbert.ui.view_model

import androidx.lifecycle.ViewModel

import at.fenvaria.eventbert.data.SearchableCustomField

class CustomFieldSearchViewModel(var customFields: SearchableCustomField) : ViewModel() {

}
