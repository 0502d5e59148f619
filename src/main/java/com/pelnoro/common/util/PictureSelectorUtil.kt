/*
 * Opens the PictureSelector gallery from an Activity with a shared set of options: the
 * picture_default_style theme, four thumbnails per row, a camera button, no preview or crop,
 * compression and asynchronous mode. Callers obtain an instance through create, which stores the
 * Activity and builds the underlying PictureSelector, then call one select method. The result
 * comes back to that Activity under the given request code.
 */
package com.pelnoro.common.util

import android.app.Activity
import com.pelnoro.R
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia

class PictureSelectorUtil {
    private var context: Activity? = null
    /**
     * Calling a select method on an instance built with the bare constructor, without create,
     * throws UninitializedPropertyAccessException here.
     */
    private lateinit var selector: PictureSelector

    companion object {

        /**
         * Each call makes a new instance, so selector is built fresh for the given Activity.
         */
        fun create(context: Activity): PictureSelectorUtil {
            return PictureSelectorUtil().getIntance(context)
        }

    }

    private fun getIntance(context: Activity): PictureSelectorUtil {
        this.context = context
        if (!this::selector.isInitialized) {
            selector = PictureSelector.create(context)
        }
        return this
    }

    /**
     * Requires between 1 and maxNum selections. glideOverride passes 160 by 160 as the size for
     * grid thumbnails.
     */
    fun selectMultiplePic(type: Int, maxNum: Int, code: Int) {
        //type为选择类型图片,视频..
        //maxNum为选择的数量
        //code 为回调的Code
        selector.openGallery(type)
                .theme(R.style.picture_default_style)//主题样式设置 具体参考 values/styles
                .maxSelectNum(maxNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .selectionMode(2)// 多选
                .imageSpanCount(4)// 图片列表每行数量
                .previewImage(false)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .minimumCompressSize(300)// 图片小于300kb,不压缩
                .videoQuality(1)// 视频录制质量 0 or 1
                .synOrAsy(true)//开启异步模式
                .glideOverride(160, 160)
                .forResult(code)
    }

    /**
     * Uses the same options as selectMultiplePic plus selectionMedia, which passes select_list as
     * the items already chosen when the gallery opens.
     */
    fun selectMultiplePicWithList(select_list: List<LocalMedia>, type: Int, maxNum: Int, code: Int) {
        //type为选择类型图片,视频..
        //maxNum为选择的数量
        //code 为回调的Code
        selector.openGallery(type)
                .theme(R.style.picture_default_style)//主题样式设置 具体参考 values/styles
                .maxSelectNum(maxNum)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 图片列表每行数量
                .selectionMode(2)// 多选
                .previewImage(false)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .minimumCompressSize(300)// 图片小于300kb,不压缩
                .videoQuality(1)// 视频录制质量 0 or 1
                .synOrAsy(true)//开启异步模式
                .glideOverride(160, 160)
                .selectionMedia(select_list)
                .forResult(code)
    }

    /**
     * Single mode sets no minimum or maximum count; type and code mean the same as in the
     * multiple-selection methods.
     */
    fun selectSinglePic(type: Int, code: Int) {
        //type为选择类型图片,视频..
        //code 为回调的Code

        selector.openGallery(type)
                .theme(R.style.picture_default_style)//主题样式设置 具体参考 values/styles
                .imageSpanCount(4)// 图片列表每行数量
                .selectionMode(1)// 单选
                .previewImage(false)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .minimumCompressSize(300)// 图片小于300kb,不压缩
                .videoQuality(1)// 视频录制质量 0 or 1
                .synOrAsy(true)//开启异步模式
                .glideOverride(160, 160)

                .forResult(code)
    }

}
