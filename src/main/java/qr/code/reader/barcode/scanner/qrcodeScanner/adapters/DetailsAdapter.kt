/*
 * Feeds a RecyclerView from the list given at construction. Each row view is inflated from
 * item_details, and binding copies the title and detail of one Details into the row's two
 * TextViews. list is a public var, so a caller that replaces it must also notify the adapter
 * before the RecyclerView shows the change.
 */
package qr.code.reader.barcode.scanner.qrcodeScanner.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import qr.code.reader.barcode.scanner.qrcodeScanner.R
import qr.code.reader.barcode.scanner.qrcodeScanner.models.Details

/**
 * One row per Details, showing its title next to its detail text.
 */
class DetailsAdapter(var context: Context, var list: List<Details>) : RecyclerView.Adapter<DetailsAdapter.DetailsViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the row view to the parent itself; attaching
     * it here as well would give the view a second parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailsViewHolder {
        return DetailsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_details,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DetailsViewHolder, position: Int) {
        holder.bindItems(list[position])
    }

    inner class DetailsViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        /**
         * Both TextViews are looked up again on every bind, since the holder keeps no references
         * to its child views.
         */
        fun bindItems(details: Details) {
            itemView.findViewById<TextView>(R.id.titleTv).text = details.title
            itemView.findViewById<TextView>(R.id.detailTv).text = details.detail
        }
    }
}
