/*
 * Renders each Table as a row: tables whose status id is "1" show their number with a grey tint,
 * or white if selected, and every other table shows a lock icon, a cyan tint and a status label.
 * Selection lives in selectedTableId. A click on a selectable row stores the table, rebinds every
 * row through notifyDataSetChanged so only that row is highlighted, and then calls
 * onTableSelected. notifyList swaps the whole list and rebinds.
 */
package com.ixdavel.mobile.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixdavel.mobile.R
import com.ixdavel.mobile.data.model.Table
import com.ixdavel.mobile.data.model.TableStatus
import com.ixdavel.mobile.ui.base.MyApp
import com.ixdavel.mobile.utils.toNonNullString

class TableListAdapter(
    tableList: List<Table>,
    var onTableSelected: (Table) -> Unit,
) : RecyclerView.Adapter<TableListAdapter.ViewHolder>() {
    private var tableList = tableList
    /**
     * Set on click alongside selectedTableId, but the highlight in onBindViewHolder reads only the
     * id.
     */
    var selectedTable: Table? = null
    var selectedTableId: String? = null

    var myApp: MyApp = MyApp.ourInstance
    /**
     * Looked up by name once when the adapter is built, so later binds never search again; the
     * type is nullable, which is why every comparison below checks for null first.
     */
    var mergedStatus: TableStatus? = myApp.findStatus("Merged")
    var takingOrderStatus: TableStatus? = myApp.findStatus("Taking Order")
    var orderTakenStatus: TableStatus? = myApp.findStatus("Order Taken")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_table_list, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val table: Table = tableList[position]

        // Only status id "1" rows are selectable and unlocked; any other id, including a missing
        // one, takes the locked branch.
        if (table.table_status_id.toNonNullString() == "1") {

            holder.imgLock.visibility = View.GONE
            // Holders are recycled, so the lock and label left by a locked table must be cleared
            // here or they would show on this row.
            holder.tvStatus.text = ""
            holder.tvTableName.text = table.number

            // Matching by id rather than by object keeps the highlight after notifyList supplies
            // new Table instances with the same ids.
            if (table.id == selectedTableId) {
                holder.tvTableName.backgroundTintList =
                    ContextCompat.getColorStateList(holder.constMain.context, R.color.white)
                holder.tvTableName.setTextColor(
                    ContextCompat.getColor(
                        holder.constMain.context,
                        R.color.black
                    )
                )
            } else {
                holder.tvTableName.backgroundTintList =
                    ContextCompat.getColorStateList(holder.constMain.context, R.color.grey)
                holder.tvTableName.setTextColor(
                    ContextCompat.getColor(
                        holder.constMain.context,
                        R.color.white
                    )
                )
            }

        } else {
            holder.imgLock.visibility = View.VISIBLE
            holder.tvTableName.text = table.number


            // Statuses are matched by id. When neither status matches, tvStatus is cleared.
            when {
                takingOrderStatus != null && takingOrderStatus!!.id == table.table_status_id -> {
                    holder.tvStatus.text = takingOrderStatus!!.status.toNonNullString()
                }

                orderTakenStatus != null && orderTakenStatus!!.id == table.table_status_id -> {
                    holder.tvStatus.text = orderTakenStatus!!.status.toNonNullString()
                }

                else -> {
                    holder.tvStatus.text = ""
                }

            }



            // Every locked table gets the same cyan tint whatever its status.
            holder.tvTableName.backgroundTintList =
                ContextCompat.getColorStateList(holder.constMain.context, R.color.cyan)
            holder.tvTableName.setTextColor(
                ContextCompat.getColor(
                    holder.constMain.context,
                    R.color.white
                )
            )


        }


        // The listener is reattached on each bind so it captures this row's table.
        holder.itemView.rootView.setOnClickListener {
            // Clicks on locked tables do nothing, so they never become selected.
            if (table.table_status_id.toNonNullString() == "1") {

                selectedTable = table
                selectedTableId = table.id
                // Rebinding all rows turns the previously selected row back to grey before the
                // callback runs.
                notifyDataSetChanged()

                onTableSelected.invoke(table)
            }
        }
    }

    override fun getItemCount(): Int {
        return tableList.size
    }

    /**
     * Stores the given list as-is; the selected id is kept, so the same table stays highlighted if
     * it is still in the new list.
     */
    fun notifyList(tableList: List<Table>) {
        this.tableList = tableList
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgLock: ImageView = itemView.findViewById(R.id.imgLock)
        val constMain: ConstraintLayout = itemView.findViewById(R.id.constMain)
        val tvTableName: TextView = itemView.findViewById(R.id.tvTableName)
        val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
    }
}
