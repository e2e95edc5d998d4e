/*
 * Binds a fixed list of firmware version items to list rows, showing each version with a coloured
 * status label, and forwards row taps to a callback set by the owner. Each ViewHolder's click
 * listener looks up the adapter position at tap time and reads the item from the same list the
 * adapter binds from.
 */
package de.lorbetor.ucsiflasher.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.lorbetor.ucsiflasher.App
import de.lorbetor.ucsiflasher.R
import de.lorbetor.ucsiflasher.api.online.data.UcsiFirmwareVersionItem

class RecyclerAdapter(private val versions: List<UcsiFirmwareVersionItem>) :
    RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

  /**
   * While null, taps on rows do nothing.
   */
  var onItemClick: ((UcsiFirmwareVersionItem) -> Unit)? = null
  override fun onCreateViewHolder(
      viewGroup: ViewGroup,
      viewType: Int
  ): ViewHolder {
    val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.recyclerview_item_row, viewGroup, false)
    return ViewHolder(v)
  }

  override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
    viewHolder.version.text = versions[position].version
    // Types other than production, test and beta leave the status text and colour untouched, so a
    // recycled row keeps the label of the item it showed before.
    when(versions[position].type){
      "production" -> {
        viewHolder.status.setTextColor(Color.GREEN)
        viewHolder.status.text = App.context.getString(R.string.txt_firmware_status_Production)
      }
      "test" -> {
        viewHolder.status.setTextColor(Color.RED)
        viewHolder.status.text = App.context.getString(R.string.txt_firmware_status_Only_for_testing_purposes)
      }
      "beta" -> {
        viewHolder.status.setTextColor(Color.YELLOW)
        viewHolder.status.text = App.context.getString(R.string.txt_firmware_status_Beta)
      }
    }

  }

  override fun getItemCount() = versions.size

  inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val version: TextView = view.findViewById(R.id.tvFirmwareVersion)
    val status: TextView = view.findViewById(R.id.tvVersionStatus)
    init {

      view.setOnClickListener {
        onItemClick?.invoke(versions[adapterPosition])
      }
    }
  }
}
