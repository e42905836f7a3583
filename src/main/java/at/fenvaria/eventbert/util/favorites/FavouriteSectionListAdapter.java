/*
 * Feeds a list view with favorites grouped under section headers, choosing a row layout from each
 * item's own view type. Item rows get a delete button, an updated marker and a bottom separator,
 * while header rows are only filled by the item itself. Deleting goes through a confirmation
 * dialog that cancels the entry's reminder, clears its cookie, saves the remaining favorites and
 * asks the owning fragment to refresh.
 */
package at.fenvaria.eventbert.util.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import at.fenvaria.eventbert.R;
import at.fenvaria.eventbert.data.FavoriteReference;
import at.fenvaria.eventbert.notification.ReminderNotificationUtils;
import at.fenvaria.eventbert.ui.FavoritesFragment;
import at.fenvaria.eventbert.util.MyCookieHandler;
import at.fenvaria.eventbert.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class FavouriteSectionListAdapter extends ArrayAdapter<FavouriteListItem> {

    /**
     * These values must equal the RowType ordinals, LIST_ITEM being 0 and HEADER_ITEM 1, because
     * getItemViewType returns the item's number directly.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private final LayoutInflater mInflater;
    /**
     * Not final because a confirmed delete replaces it with a copy that lacks the removed entry.
     */
    private List<FavouriteListItem> favorites;
    private final Context context;
    private final FavoritesFragment fragment;

    public FavouriteSectionListAdapter(Context context, List<FavouriteListItem> allFavorites, FavoritesFragment fragment) {
        super(context, 0, allFavorites);
        this.context = context;
        favorites = allFavorites;
        mInflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    @Override
    public int getViewTypeCount() {
        // RowType has two values, so every item's view type must be 0 or 1.
        return FavouriteSectionListAdapter.RowType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        FavouriteSectionListAdapter.ViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null)
        {
            holder = new FavouriteSectionListAdapter.ViewHolder();

            switch(type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.favourite_cell_entry, null);
                    // The click listener captures this position; the reuse branch binds it again
                    // so a recycled row deletes the entry it now shows.
                    setDeleteDialog(convertView, position);
                    view = getItem(position).getView(mInflater, convertView);
                    holder.view = view;

                    if (favorites.get(position).getViewType() == TYPE_ITEM) {
                        FavouriteSectionItem sectionItem = (FavouriteSectionItem) favorites.get(position);
                        FavoriteReference reference = sectionItem.toFavoriteReference();
                        reference.setWasUpdated(sectionItem.getWasUpdated());
                        if (reference.getWasUpdated()) {
                            holder.view.findViewById(R.id.updated_pip).setVisibility(View.VISIBLE);
                        } else {
                            holder.view.findViewById(R.id.updated_pip).setVisibility(View.GONE);
                        }
                    }

                    // show the separator only when another entry follows in the same section
                    if (position < favorites.size() - 1 && favorites.get(position + 1).getViewType() == TYPE_ITEM) {
                        holder.view.findViewById(R.id.separator).setVisibility(View.VISIBLE);
                    }
                    break;

                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.favourite_section_header, null);
                    view = getItem(position).getView(mInflater, convertView);
                    holder.view = view;
                    break;
            }

            // Storing the holder as the tag lets the reuse branch recover it without building a
            // new one.
            convertView.setTag(holder);
        }
        else
        {
            holder = (FavouriteSectionListAdapter.ViewHolder)convertView.getTag();
            if (type == TYPE_ITEM) {
                setDeleteDialog(convertView, position);
            }
            // The item fills the recycled view; the method still returns convertView, and
            // holder.view is only used to look up child views.
            holder.view = getItem(position).getView(mInflater, convertView);
            if (type == TYPE_ITEM) {
                FavouriteSectionItem sectionItem = (FavouriteSectionItem) favorites.get(position);
                // Both states are set explicitly because a recycled row may still show the marker
                // left by the entry it displayed before.
                holder.view.findViewById(R.id.updated_pip).setVisibility(sectionItem.getWasUpdated() ? View.VISIBLE : View.GONE);
                // For example, if row 3 is an item and row 4 a header, this is false and row 3
                // hides its separator; the last row never shows one.
                boolean nextIsItem = position < favorites.size() - 1 && favorites.get(position + 1).getViewType() == TYPE_ITEM;
                holder.view.findViewById(R.id.separator).setVisibility(nextIsItem ? View.VISIBLE : View.GONE);
            }
        }

        return convertView;
    }

    // asks for confirmation, then removes the favorite, its reminder and its cookie and saves the rest
    private void setDeleteDialog(View convertView, final int pos) {
        // The view must contain a deleteButton, so this is only called for item rows.
        ImageView deleteButton = (ImageView) convertView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.delete_dialog_title);
                builder.setMessage(R.string.delete_dialog_message);
                builder.setNegativeButton(R.string.delete_dialog_negativ_button, null);
                builder.setPositiveButton(R.string.delete_dialog_positiv_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Working on a copy means the list object passed to the constructor is
                        // never changed by a delete.
                        ArrayList<FavouriteListItem> updatedList = new ArrayList<>(favorites);
                        // The cast assumes the captured position still holds an item row and not a
                        // header.
                        FavoriteReference reference = ((FavouriteSectionItem) updatedList.get(pos)).toFavoriteReference();
                        ReminderNotificationUtils.Companion.cancelNotification(reference, context);
                        MyCookieHandler.INSTANCE.setEmptyCookie(reference, context);
                        // The reference is taken first, because removing by index shifts every
                        // later entry down by one.
                        updatedList.remove(pos);
                        favorites = updatedList;

                        ArrayList<FavoriteReference> favoriteReferences = new ArrayList<>();
                        for (int index = 0; index < updatedList.size(); index++) {
                            // Header rows are skipped, so only real favorites are saved, in the
                            // order they are shown.
                            if (updatedList.get(index).getViewType() == RowType.LIST_ITEM.ordinal()) {
                                favoriteReferences.add(((FavouriteSectionItem) updatedList.get(index)).toFavoriteReference());
                            }
                        }
                        PreferenceHelper.Companion.saveFavorites(context, favoriteReferences);
                        // The fragment is refreshed before the empty check, so the tutorial
                        // appears over the updated list.
                        fragment.updateListView();

                        try {
                            // After the last favorite is deleted the tutorial is shown; any
                            // exception is printed and ignored so the dialog callback does not
                            // throw.
                            if (favorites == null || favorites.isEmpty()) {
                                fragment.showFavoriteTutorial(fragment.getView());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Holds the filled row view, so the reuse branch can find its child views again.
     */
    static class ViewHolder {
        private View view;
    }

    /**
     * The order of these constants sets their ordinals, and with them the view type numbers used
     * throughout the adapter.
     */
    public enum RowType {
        LIST_ITEM, HEADER_ITEM
    }


}
