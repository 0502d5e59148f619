package com.pelnoro.common.adapter

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.bean.DownLoadInfo
import com.pelnoro.common.util.ImageLoaderUtil
import kotlinx.android.synthetic.main.item_download.view.*

class DownLoadAdapter(data: ArrayList<DownLoadInfo>) : BaseQuickAdapter<DownLoadInfo, BaseViewHolder>(R.layout.item_download, data) {
    companion object {
        /**
         * The extension runs from the last dot of the last path segment to the end, lowercased,
         * so "a.PDF" gives ".pdf"; a last segment with no dot gives an empty extension. The screens
         * name the downloaded copy with it, so it is the file this adapter looks for.
         */
        fun fileSuffix(url: String): String =
            url.substringAfterLast("/").let { if (it.contains(".")) "." + it.substringAfterLast(".") else "" }.toLowerCase()
    }

    override fun convert(helper: BaseViewHolder, item: DownLoadInfo) {
        // Clicks on these four views are routed to the adapter's child-click listener, so the
        // host decides what download, open and share do.
        helper.addOnClickListener(R.id.iv_download).addOnClickListener(R.id.tv_download).addOnClickListener(R.id.tv_open).addOnClickListener(R.id.tv_share)
        val view = helper.itemView
        if (item.file_url.isNotEmpty()) {
            val end = fileSuffix(item.file_url)
            // The local copy is named from the item name plus the URL's extension, so two items
            // sharing a name and extension map to one file.
            var filePath = MainApp.getSystemFilePath(mContext)+ "/" + item.name + end
            when (end) {
                ".doc", ".docx" -> ImageLoaderUtil.load(mContext, R.drawable.ic_doc, view.iv_pic)
                ".xls", ".xlsx" -> ImageLoaderUtil.load(mContext, R.drawable.ic_xls, view.iv_pic)
                ".ppt", ".pptx" -> ImageLoaderUtil.load(mContext, R.drawable.ic_ppt, view.iv_pic)
                ".pdf" -> ImageLoaderUtil.load(mContext, R.drawable.ic_pdf, view.iv_pic)
                ".jpg", ".jpeg", ".png", ".gif", ".bmp" -> ImageLoaderUtil.load(mContext, R.drawable.ic_jpg, view.iv_pic)
                ".mp4" -> ImageLoaderUtil.load(mContext, R.drawable.ic_mp4, view.iv_pic)
                ".txt" -> ImageLoaderUtil.load(mContext, R.drawable.ic_txt, view.iv_pic)
                else -> ImageLoaderUtil.load(mContext, R.drawable.ic_other_file, view.iv_pic)
            }
            // Already downloaded and logged in: offer open/share instead of download
            if (MainApp.fileIsExists(filePath) && MainApp.getPreferencesUtil().getUser().user_id != 0) {
                // Every branch sets all three buttons, because recycled rows keep the visibility
                // left by the previous item.
                view.tv_download.visibility = View.GONE
                view.tv_open.visibility = View.VISIBLE
                view.tv_share.visibility = View.VISIBLE
            } else {
                view.tv_download.visibility = View.VISIBLE
                view.tv_open.visibility = View.GONE
                view.tv_share.visibility = View.GONE
            }
        } else {
            // With no file URL there is nothing to fetch or open, so all actions are hidden and
            // the generic icon is shown.
            view.tv_download.visibility = View.GONE
            view.tv_open.visibility = View.GONE
            view.tv_share.visibility = View.GONE
            ImageLoaderUtil.load(mContext, R.drawable.ic_other_file, view.iv_pic)

        }
        view.tv_time.text = item.add_time
        view.tv_title.text = item.name
        view.tv_download_num.text = item.download_num

    }

}
