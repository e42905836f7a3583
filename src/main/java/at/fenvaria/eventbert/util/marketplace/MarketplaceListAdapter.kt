/*
 * Backs an AdapterView with marketplaces, showing each one's header title and a rounded,
 * center-cropped header image in a list cell. getView reuses the supplied convertView when present
 * and inflates a new cell otherwise. It then binds the title and either starts a Glide load or
 * clears the image.
 */
package at.fenvaria.eventbert.util.marketplace

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import at.fenvaria.eventbert.data.marketplace.MarketPlace
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import at.fenvaria.eventbert.R
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class MarketplaceListAdapter(context: Context, resource: Int, list: ArrayList<MarketPlace>) :
    ArrayAdapter<MarketPlace>(context, resource, list) {

    /**
     * This is the same list instance passed to the ArrayAdapter superclass, and getView reads rows
     * from it by position.
     */
    var marketPlaceList: ArrayList<MarketPlace> = list

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view = convertView
        val holder: MarketPlaceListViewHolder

        val marketPlace = marketPlaceList[position]

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.marketplace_list_cell, parent, false)
            holder = MarketPlaceListViewHolder(view)
        } else {
            // A recycled cell still gets a fresh holder, which looks its child views up again.
            holder = MarketPlaceListViewHolder(view)
        }

        holder.title.text = marketPlace.marketPlaceHeader.title

        // The options are rebuilt on every call: center crop first, then rounded corners of radius
        // 10 on all four corners.
        val options = RequestOptions()
            .transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL)))

        // Null or empty header images skip the load and clear the image view and any pending load.
        if (!marketPlace.marketPlaceHeader.headerImg.isNullOrEmpty()) {
            Glide.with(context)
                .load(marketPlace.marketPlaceHeader.headerImg)
                .apply(options)
                .into(holder.image)
        } else {
            Glide.with(context).clear(holder.image)
        }
        return holder.container
    }

}
