/*
 * Shows the picked media as a grid of thumbnails and, while fewer than selectMax are picked, one
 * trailing add tile whose click calls the listener. The adapter reads and edits the list given to
 * setList directly, so deletions here are seen by the caller, and setList itself sends no change
 * notice.
 */
package com.pelnoro.worker.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.entity.LocalMedia
import com.pelnoro.R
import com.pelnoro.common.util.ImageLoaderUtil

/**
 * The grid of picked pictures or videos, followed by an add tile while fewer than selectMax are
 * picked. The delete mark removes an item from the list given to setList (the caller's list).
 */
class GridImageAdapter(
    private val context: Context,
    private val selectMax: Int,
    private val listener: onAddPicClickListener
) : RecyclerView.Adapter<GridImageAdapter.ViewHolder>() {

    interface onAddPicClickListener {
        fun onAddPicClick()
    }

    private var list: MutableList<LocalMedia> = ArrayList()

    fun setList(list: MutableList<LocalMedia>) {
        this.list = list
    }

    /**
     * Adds one slot for the add tile until the list is full: with selectMax 3, two items give a
     * count of 3, and three items also give 3.
     */
    override fun getItemCount(): Int = if (list.size < selectMax) list.size + 1 else list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == list.size) {
            // Cancels any image load still bound to this recycled view before the add icon is set.
            Glide.with(context).clear(holder.iv_img)
            holder.iv_img.setImageResource(android.R.drawable.ic_input_add)
            holder.iv_img.scaleType = ImageView.ScaleType.CENTER
            holder.iv_del.visibility = View.GONE
            holder.itemView.setOnClickListener { listener.onAddPicClick() }
        } else {
            val media = list[position]
            holder.iv_img.scaleType = ImageView.ScaleType.CENTER_CROP
            ImageLoaderUtil.load(context, if (media.isCompressed) media.compressPath else media.path, holder.iv_img)
            holder.iv_del.visibility = View.VISIBLE
            holder.itemView.setOnClickListener(null)
            holder.iv_del.setOnClickListener {
                // Reads the position at click time, because earlier deletions can shift this row
                // after it was bound.
                val index = holder.adapterPosition
                if (index != RecyclerView.NO_POSITION && index < list.size) {
                    // A full list showed no add tile, so one deletion keeps the count the same: at
                    // selectMax 3, deleting from three leaves two items plus the add tile, and
                    // only the range change is sent.
                    val wasFull = list.size == selectMax
                    list.removeAt(index)
                    if (!wasFull) notifyItemRemoved(index)
                    notifyItemRangeChanged(index, list.size + 1 - index)
                }
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iv_img = view.findViewById<View>(R.id.iv_img) as ImageView
        val iv_del = view.findViewById<View>(R.id.iv_del) as ImageView
    }
}
