/*
 * Shows stacked items in a RecyclerView by reusing the message row layout, so each row maps
 * message views to item fields and two action buttons. updateData swaps in a whole new list, and
 * the row count always follows that list's size. onBindViewHolder fills the title, with a count
 * prefix for stacks, plus the description, icon and a rarity/level line. It wires both buttons to
 * the callback with the row's item, while ItemViewHolder looks up each view once per inflated row.
 */
package de.quavotix.cardcontest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.quavotix.cardcontest.R
import de.quavotix.cardcontest.api.beans.item.Item
import de.quavotix.cardcontest.util.ItemStacker
import de.quavotix.cardcontest.view.ImageViewIconManager

class ItemViewAdapter(private val callback: ItemViewCallback) :
    RecyclerView.Adapter<ItemViewAdapter.ItemViewHolder>() {
    private var data: List<ItemStacker.ItemStack> = listOf()

    /**
     * Replaces the list outright and redraws every row, since no diff is computed between old and
     * new data.
     */
    fun updateData(data: List<ItemStacker.ItemStack>) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val layout = LayoutInflater.from(parent.context).inflate(R.layout.message, parent, false)
        return ItemViewHolder(layout)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val context = holder.itemView.context
        val itemStack = data[position]
        val item = itemStack.item

        // A stack of 3 items named "Sword" shows "3x Sword"; a count of 1 or less shows just the
        // name.
        if (itemStack.count > 1) {
            holder.titleView.text = itemStack.count.toString() + "x " + item.name
        } else {
            holder.titleView.text = item.name
        }
        holder.contentView.text = item.description

        ImageViewIconManager.manage(context, holder.image, item.icon)

        holder.categoryView.text = context.getString(R.string.rarity) + ": " + item.rarity + " - " + context.getString(R.string.level) + ": " + item.level

        // Visibility and listeners are set on every bind so a recycled row never keeps another
        // item's state.
        holder.useButton.visibility = View.VISIBLE
        holder.useButton.setOnClickListener {
            callback.onItemUse(item)
        }
        holder.useButton.setText(R.string.useItem)

        holder.createAuction.visibility = View.VISIBLE
        // "Sell"
        holder.createAuction.text = context.getString(R.string.sell)
        holder.createAuction.setOnClickListener {
            callback.onItemSell(item)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Holds the message layout's views under item roles: the time field shows rarity and level,
     * and the two message buttons act as use and sell.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val titleView: TextView = itemView.findViewById(R.id.messageTitle)
        internal val contentView: TextView = itemView.findViewById(R.id.messageContent)
        internal val categoryView: TextView = itemView.findViewById(R.id.messageTime)
        internal val image: ImageView = itemView.findViewById(R.id.messageIcon)
        internal val useButton: Button = itemView.findViewById(R.id.messageViewUser)
        internal val createAuction: Button = itemView.findViewById(R.id.messageSecondAction)
    }

    interface ItemViewCallback {
        fun onItemUse(item: Item)
        fun onItemSell(item: Item)
    }
}
