/*
 * Binds each chat message to a row that shows either the signed-in user's side or the other
 * party's side, chosen by comparing the stored user's id with the message's user_id. Within a
 * side, text takes priority over image and image over video. For media, Glide first fetches the
 * source as a bitmap only to measure it, then the callback picks a tall or wide slot and loads the
 * source again into that slot's image view. Taps on the four media image views are registered as
 * child clicks, so they reach the adapter's child-click listener.
 */
package com.pelnoro.common.adapter

import android.graphics.Bitmap
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.bean.ChatBean
import com.pelnoro.common.util.ImageLoaderUtil
import kotlinx.android.synthetic.main.item_chat.view.*

class ChatAdapter(data: ArrayList<ChatBean>) : BaseQuickAdapter<ChatBean, BaseViewHolder>(R.layout.item_chat, data) {

    override fun convert(helper: BaseViewHolder, item: ChatBean) {
        // Marks the holder non-recyclable so RecyclerView does not hand this row to another
        // message while the Glide callbacks below may still write into its itemView.
        helper.setIsRecyclable(false)
        // Each of these ids is reported through the adapter's item child click listener, with the
        // row position, rather than through a click on the whole row.
        helper.addOnClickListener(R.id.iv_mine_message_height)
            .addOnClickListener(R.id.iv_mine_message_width)
            .addOnClickListener(R.id.iv_other_message_height)
            .addOnClickListener(R.id.iv_other_message_width)
        val itemView = helper.itemView
        itemView.tv_time.text = item.add_time
        val user = MainApp.getPreferencesUtil().user
        // The stored numeric id is turned into text to match item.user_id. For example, user_id 42
        // matches "42" and takes the mine branch, while any other value, including an empty one,
        // falls to the other branch.
        if (user.user_id.toString() == item.user_id) {
            itemView.layout_other.visibility = View.GONE
            itemView.layout_mine.visibility = View.VISIBLE



            ImageLoaderUtil.loadCorners(mContext, item.avatar, itemView.iv_mine_avatar, -1, R.drawable.ic_default_avatar)
            // Checks run in the order content, image, video, so a message with text shows only
            // text even if it also carries media. If all three are empty, none of the message
            // views has its visibility set here.
            if (item.content.isNotEmpty()) {
                itemView.layout_mine_text.visibility = View.VISIBLE
                // Hides the media image views so a text row shows no leftover picture.
                itemView.iv_mine_message_height.visibility = View.GONE
                itemView.iv_mine_message_width.visibility = View.GONE
                itemView.tv_mine_message.text = item.content
            } else if (item.image.isNotEmpty()) {
                itemView.layout_mine_text.visibility = View.GONE
                // The bitmap is fetched only to read its size. The height-versus-width test then
                // picks a slot, and the source is loaded a second time into that slot's view. For
                // example, 600x800 or 500x500 goes to the height slot, and 800x600 goes to the
                // width slot.
                Glide.with(itemView).asBitmap().load(item.image).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (resource.height >= resource.width) {
                            itemView.layout_mine_message_height.visibility = View.VISIBLE
                            // The play overlay stays hidden for still images; the video branch
                            // shows it.
                            itemView.iv_mine_message_height_play.visibility = View.GONE
                            itemView.layout_mine_message_width.visibility = View.GONE
                            ImageLoaderUtil.load(mContext, item.image, itemView.iv_mine_message_height)
                        } else {
                            itemView.layout_mine_message_width.visibility = View.VISIBLE
                            itemView.layout_mine_message_height.visibility = View.GONE
                            itemView.iv_mine_message_width_play.visibility = View.GONE
                            ImageLoaderUtil.load(mContext, item.image, itemView.iv_mine_message_width)
                        }
                    }
                })
            } else if (item.video.isNotEmpty()) {
                itemView.layout_mine_text.visibility = View.GONE
                // Same measure-then-load step for a video source, except that the chosen slot's
                // play overlay is made visible.
                Glide.with(itemView).asBitmap().load(item.video).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val width = resource.width
                        val height = resource.height
                        Log.d("宽高", "width $width，height $height")
                        if (height >= width) {
                            itemView.layout_mine_message_height.visibility = View.VISIBLE
                            itemView.iv_mine_message_height_play.visibility = View.VISIBLE
                            itemView.layout_mine_message_width.visibility = View.GONE
                            ImageLoaderUtil.load(mContext, item.video, itemView.iv_mine_message_height)
                        } else {
                            itemView.layout_mine_message_width.visibility = View.VISIBLE
                            itemView.layout_mine_message_height.visibility = View.GONE
                            itemView.iv_mine_message_width_play.visibility = View.VISIBLE
                            ImageLoaderUtil.load(mContext, item.video, itemView.iv_mine_message_width)
                        }
                    }
                })
            }


        } else {
            // Mirror of the mine branch for messages from anyone else, using the other_* views
            // with the same content, image, video order and the same slot rule.
            itemView.layout_other.visibility = View.VISIBLE
            itemView.layout_mine.visibility = View.GONE
            ImageLoaderUtil.loadCorners(mContext, item.avatar, itemView.iv_other_avatar, -1, R.drawable.ic_default_avatar)
            if (item.content.isNotEmpty()) {
                itemView.layout_other_text.visibility = View.VISIBLE
                itemView.iv_other_message_height.visibility = View.GONE
                itemView.iv_other_message_width.visibility = View.GONE
                itemView.tv_other_message.text = item.content
            } else if (item.image.isNotEmpty()) {
                itemView.layout_other_text.visibility = View.GONE
                Glide.with(itemView).asBitmap().load(item.image).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (resource.height >= resource.width) {
                            itemView.layout_other_message_height.visibility = View.VISIBLE
                            itemView.layout_other_message_width.visibility = View.GONE
                            itemView.iv_other_message_height_play.visibility = View.GONE
                            ImageLoaderUtil.load(mContext, item.image, itemView.iv_other_message_height)
                        } else {
                            itemView.layout_other_message_height.visibility = View.GONE
                            itemView.iv_other_message_width_play.visibility = View.GONE
                            itemView.layout_other_message_width.visibility = View.VISIBLE
                            ImageLoaderUtil.load(mContext, item.image, itemView.iv_other_message_width)
                        }
                    }
                })
            } else if (item.video.isNotEmpty()) {
                itemView.layout_other_text.visibility = View.GONE
                Glide.with(itemView).asBitmap().load(item.video).into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val width = resource.width
                        val height = resource.height
                        Log.d("宽高", "width $width，height $height")
                        if (height >= width) {
                            itemView.layout_other_message_height.visibility = View.VISIBLE
                            itemView.iv_other_message_height_play.visibility = View.VISIBLE
                            itemView.layout_other_message_width.visibility = View.GONE
                            ImageLoaderUtil.load(mContext, item.video, itemView.iv_other_message_height)
                        } else {
                            itemView.layout_other_message_width.visibility = View.VISIBLE
                            itemView.iv_other_message_width_play.visibility = View.VISIBLE
                            itemView.layout_other_message_height.visibility = View.GONE
                            ImageLoaderUtil.load(mContext, item.video, itemView.iv_other_message_width)
                        }
                    }
                })
            }
        }
    }
}
