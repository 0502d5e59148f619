/*
 * Loads the home picture (index/roll type 3): the first image of the reply goes into iv_home_pic.
 */
package com.pelnoro.home.activity

import android.widget.ImageView
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.BannerInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * Views may only be touched on the main thread, so the result is applied inside runOnUiThread
 * after the body has been parsed here.
 */
class HomePicCallback internal constructor(private val activity: NewHomeActivity) : Callback {

    override fun onResponse(call: Call, response: Response) {
        val ret = GsonUtil.getInstance().fromJson<HttpResultList<BannerInfo>>(
            response.body()?.string(),
            object : TypeToken<HttpResultList<BannerInfo>>() {}.type
        )
        activity.runOnUiThread {
            // A false status leaves the picture as it was and shows no message.
            if (ret.isStatus) {
                val pic = activity.findViewById<ImageView>(R.id.iv_home_pic)
                // An empty list loads nothing, so the view keeps its layout image. With several
                // images only index 0 is used.
                if (ret.result.isNotEmpty()) {
                    ImageLoaderUtil.load(activity, ret.result[0].img_url, pic)
                }
            }
        }
    }

    /**
     * A failed request only shows a toast. No retry is made and the picture stays unchanged.
     */
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            ToastUtil.showLong(activity, "网络错误")
        }
    }
}
