/*
 * Binds each DownLoadInfo to an item_download row. It picks a file-type icon from the URL suffix,
 * shows either the download or the open button, and fills in the time, title and download count.
 * Which button shows depends on whether a local file exists, named from the item's name plus that
 * suffix, and on whether the stored user's user_id is non-zero. The share button is hidden in
 * every case.
 */
package com.pelnoro.common.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.common.bean.DownLoadInfo
import com.pelnoro.common.util.ImageLoaderUtil

class CaseAdapter(data : ArrayList<DownLoadInfo>) : BaseQuickAdapter<DownLoadInfo, BaseViewHolder>(
    R.layout.item_download,data) {

    /**
     * Row holders are recycled, so every path sets the visibility of tv_download and tv_open
     * explicitly; otherwise a previous item's button state could linger.
     */
    override fun convert(helper: BaseViewHolder, item: DownLoadInfo) {
        // 添加点击事件
        helper.addOnClickListener(R.id.tv_download)
            .addOnClickListener(R.id.tv_open)
            .addOnClickListener(R.id.tv_share)

        val itemView = helper.itemView
        val fileUrl = item.file_url
        // An empty file_url skips suffix parsing and leaves the row with the generic icon and no
        // action buttons.
        if (fileUrl.isNotEmpty()) {
            // 根据文件后缀名返回对应的缩略图
            val start = fileUrl.lastIndexOf(".")
            // 获取结束位置
            val end = fileUrl.length
            // The suffix keeps its leading dot and is lower-cased, e.g. "a/Report.PDF" gives
            // ".pdf". With no dot, lastIndexOf returns -1 and the suffix is empty.
            val strs = if (start < 0) "" else fileUrl.substring(start, end).toLowerCase()
            // The expected local copy is named from item.name and the URL suffix, not from the
            // URL's own file name. For example, name "Plan" and URL ".../x.PDF" give "<system
            // path>/Plan.pdf".
            val filePath = MainApp.getSystemFilePath(mContext)+ "/" + item.name + strs
            // Matching is done on the lower-cased suffix, so ".JPG" also gets the jpg icon. Any
            // unlisted suffix, including the empty one, falls to ic_other_file.
            when(strs){
                ".png",".jpg",".bmp",".gif",".jpeg"->{
                    ImageLoaderUtil.load(mContext,R.drawable.ic_jpg, itemView.findViewById(R.id.iv_pic))
                }
                ".doc",".docx"->{
                    ImageLoaderUtil.load(mContext,R.drawable.ic_doc, itemView.findViewById(R.id.iv_pic))
                }
                ".mp4"->{
                    ImageLoaderUtil.load(mContext,R.drawable.ic_mp4, itemView.findViewById(R.id.iv_pic))

                }
                ".pdf" ->{
                    ImageLoaderUtil.load(mContext,R.drawable.ic_pdf, itemView.findViewById(R.id.iv_pic))

                }
                ".ppt",".pptx" ->{
                    ImageLoaderUtil.load(mContext,R.drawable.ic_ppt, itemView.findViewById(R.id.iv_pic))

                }
                ".txt" ->{
                    ImageLoaderUtil.load(mContext,R.drawable.ic_txt, itemView.findViewById(R.id.iv_pic))

                }
                ".xls",".xlsx" ->{
                    ImageLoaderUtil.load(mContext,R.drawable.ic_xls, itemView.findViewById(R.id.iv_pic))
                }
                else->{
                    ImageLoaderUtil.load(mContext,R.drawable.ic_other_file, itemView.findViewById(R.id.iv_pic))

                }
            }
            itemView.findViewById<TextView>(R.id.tv_share).visibility = View.GONE
            // Open is shown only when the file exists and user_id is non-zero; otherwise download
            // stays visible even for an existing file.
            if (MainApp.fileIsExists(filePath)){
                if (MainApp.getPreferencesUtil().getUser().user_id!=0){
                    itemView.findViewById<TextView>(R.id.tv_download).visibility = View.GONE
                    itemView.findViewById<TextView>(R.id.tv_open).visibility = View.VISIBLE
                }else{
                    itemView.findViewById<TextView>(R.id.tv_download).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_open).visibility = View.GONE
                }
            }else{
                itemView.findViewById<TextView>(R.id.tv_download).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_open).visibility = View.GONE
            }

        }else{
            ImageLoaderUtil.load(mContext,R.drawable.ic_other_file, itemView.findViewById(R.id.iv_pic))
            itemView.findViewById<TextView>(R.id.tv_download).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_open).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.tv_share).visibility = View.GONE
        }
        // These text fields are set on every path, including the empty-URL one.
        itemView.findViewById<TextView>(R.id.tv_time).text = item.add_time
        itemView.findViewById<TextView>(R.id.tv_title).text = item.name
        itemView.findViewById<TextView>(R.id.tv_download_num).text = item.download_num

    }

}
