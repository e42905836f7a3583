/*
 * Shows saved favorites as list rows that offer either a per-row delete button or, in selection
 * mode, a checkbox. Row selection is kept in mSelection, keyed by list position, and each change
 * to it calls notifyDataSetChanged so that getView redraws the checkboxes. Deleting goes through a
 * confirmation dialog. It then cancels the reminder, clears the cookie, saves the shortened list
 * through PreferenceHelper and refreshes the rows. getCount and getItem read the favorites
 * property, so replacing that list is what changes the rows shown.
 */
package at.fenvaria.eventbert.util

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import at.fenvaria.eventbert.R
import at.fenvaria.eventbert.data.FavoriteReference
import at.fenvaria.eventbert.notification.ReminderNotificationUtils
import at.fenvaria.eventbert.ui.FavoritesFragment

class FavoriteListSelectionAdapter(context: Context, resource:Int, var favorites:MutableList<FavoriteReference>, val fragment: FavoritesFragment):ArrayAdapter<FavoriteReference>(context,resource,favorites) {

    /**
     * True while checkboxes replace the delete buttons. Only setSelected turns it on and only
     * clearSelection turns it off.
     */
    var selectionMode: Boolean = false
    var mSelection = HashMap<Int, Boolean>()

    /**
     * Any call, even with selected set to false, enters selection mode.
     */
    fun setSelected(pos: Int, selected: Boolean) {
        mSelection.put(pos, selected)
        selectionMode =
            true  //switch to selection mode when at least one item is selected
        notifyDataSetChanged()
    }

    fun isSelected(pos: Int): Boolean {
        return mSelection.get(pos) ?: false
        //need to explicitly add line,otherwise it will return null
    }

    /**
     * Drops the entry so isSelected reports false, but selection mode stays on even when no
     * entries remain.
     */
    fun removeSelection(pos: Int) {
        mSelection.remove(pos)
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectionMode =
            false  //switch back to normal mode when no items are selected
        // A fresh map is used, so nothing from the old selection carries over.
        mSelection = HashMap()
        notifyDataSetChanged()
    }

    override fun getView(pos: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val favorite = favorites[pos]

        //get view holder
        val holder:FavoriteListViewHolder
        if(view == null) {
            //create new view
            val inflater = LayoutInflater.from(context)
            view = inflater.inflate(R.layout.favorite_list_cell,parent,false)
        }

        // A holder is built on every call, including for recycled views, so its findViewById
        // lookups repeat each time.
        holder = FavoriteListViewHolder(view)
        holder.setFavorite(favorite)

        // Rows without a map entry show unchecked, because the else branch always yields false.
        if(mSelection[pos] != null) {
            holder.checkBox.isChecked = mSelection[pos] as Boolean
        } else {
            holder.checkBox.isChecked = mSelection[pos] != null
        }

        if(selectionMode) {
            holder.checkBoxLayout.visibility = View.VISIBLE
            holder.checkBox.visibility = View.VISIBLE
            holder.deleteButton.visibility = View.GONE
        } else {
            holder.checkBox.visibility = View.GONE
            holder.checkBoxLayout.visibility = View.GONE
            holder.deleteButton.visibility = View.VISIBLE
        }

        holder.deleteButton.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.delete_dialog_title)
            builder.setMessage(R.string.delete_dialog_message)
            builder.setNegativeButton(R.string.delete_dialog_negativ_button, null)
            builder.setPositiveButton(R.string.delete_dialog_positiv_button) {_,_ ->

                val favList = favorites.toMutableList()

                // The copy is edited and only assigned afterwards, so favorites[pos] here and in
                // the cookie call below still refers to the item being deleted.
                ReminderNotificationUtils.cancelNotification(favorites[pos], context)

                // Remove the selected item from the List
                favList.removeAt(pos)

                MyCookieHandler.setEmptyCookie(favorites[pos], context)

                favorites = favList

                // Save the new List
                val preferencesHelper = PreferenceHelper
                preferencesHelper.saveFavorites(context, favorites)

                // Notify the adapter about List changes
                notifyDataSetChanged()


                // When the last favorite is gone, the fragment is asked to show its tutorial.
                if(favorites.isEmpty()) {
                    fragment.showFavoriteTutorial(fragment.view)
                }
            }
            builder.show()
        }

        return holder.container
    }

    override fun getCount(): Int {
        return favorites.size
    }

    override fun getItem(position: Int): FavoriteReference {
        return favorites[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
