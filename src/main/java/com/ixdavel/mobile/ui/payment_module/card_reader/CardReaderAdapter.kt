/*
 * Shows card readers as rows with a name and a radio button, where the list can mix
 * BusinessCardReader and Stripe Terminal Reader objects. The selection is kept only as an id
 * string in selectedId. Each bind compares that string, ignoring case, with the row's reader. A
 * row click stores the new id, redraws every row and reports the position and the reader to the
 * click listener. Items of any other type get no text, check state or click handler, so their row
 * views keep whatever they held before. updateReaders replaces the whole list and redraws.
 */
package com.ixdavel.mobile.ui.payment_module.card_reader

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.model.BusinessCardReader
import com.ixdavel.mobile.utils.RecyclerviewItemClickListener
import com.stripe.stripeterminal.external.models.Reader
import android.view.View

class CardReaderAdapter(
    private var cardReaderObjects: List<Any>,
    private val recyclerViewItemClickListener: RecyclerviewItemClickListener?
) : RecyclerView.Adapter<CardReaderAdapter.ItemViewHolder>() {
    /**
     * Radio button of the last clicked row. The next click unchecks it, so only one button looks
     * checked before the rebind recomputes all rows.
     */
    private var checkedRadioButton: RadioButton? = null
    /**
     * Set by a row click or from outside, as the dialog does with the saved default reader's id.
     * When it is null, every row binds unchecked.
     */
    var selectedId: String? = ""

    fun updateReaders(readers: List<Any>) {
        cardReaderObjects = readers
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cardreader, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        try {
            if (cardReaderObjects[position] is BusinessCardReader) {
                val cardReader = cardReaderObjects[position] as BusinessCardReader
                // The checked state is recomputed on every bind, so a recycled view does not keep
                // another row's state.
                holder.rbItem.isChecked =
                    (selectedId != null && selectedId!!.equals(cardReader.id, ignoreCase = true))

                holder.tvName.text = cardReader.name

                holder.itemView.setOnClickListener {
                    selectedId = cardReader.id
                    // Redrawing all rows unchecks the previously selected row, because its id no
                    // longer equals selectedId.
                    notifyDataSetChanged()

                    if (checkedRadioButton != null) {
                        checkedRadioButton!!.isChecked = false
                    }
                    checkedRadioButton = holder.rbItem

                    holder.rbItem.isChecked = true

                    // The position is the one captured when this row was bound.
                    recyclerViewItemClickListener?.onItemClick(position, cardReader)
                }
            }

            if (cardReaderObjects[position] is Reader) {
                val cardReader = cardReaderObjects[position] as Reader
                // A Reader row is matched by its id when the id is not null, and otherwise by its
                // serial number, again ignoring case.
                if (cardReader.id != null) holder.rbItem.isChecked =
                    (selectedId != null && selectedId!!.equals(cardReader.id, ignoreCase = true))
                else holder.rbItem.isChecked =
                    (selectedId != null && selectedId!!.equals(
                        cardReader.serialNumber,
                        ignoreCase = true
                    ))
                // The shown name falls back to the serial number when the reader has no label.
                if (cardReader.label == null) holder.tvName.text = cardReader.serialNumber
                else holder.tvName.text = cardReader.label


                holder.itemView.setOnClickListener {
                    // Uses the same id-or-serial choice as the bind above, so the clicked row
                    // matches selectedId again after the redraw.
                    selectedId = if (cardReader.id != null) cardReader.id
                    else cardReader.serialNumber

                    if (checkedRadioButton != null) {
                        checkedRadioButton!!.isChecked = false
                    }
                    checkedRadioButton = holder.rbItem

                    holder.rbItem.isChecked = true
                    notifyDataSetChanged()

                    recyclerViewItemClickListener?.onItemClick(position, cardReader)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemCount(): Int {
        return cardReaderObjects.size
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val rbItem: RadioButton = itemView.findViewById(R.id.rbItem)
    }
}
