/*
 * Fills the home banner from index/roll and starts it turning every turningTime seconds. The body is
 * parsed on the OkHttp thread and the banner is set up in runOnUiThread.
 */
package com.pelnoro.home.activity

import android.view.View
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResultList
import com.pelnoro.common.util.NetLocalImageHolderView
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.home.bean.BannerInfo
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * The activity is kept to find the banner view and run work on its UI thread; turningTime is in
 * seconds.
 */
class BannersCallback internal constructor(private val activity: NewHomeActivity, private val turningTime: Long) :
    Callback {

    override fun onResponse(call: Call, response: Response) {
        // The body is read and parsed on OkHttp's thread. The TypeToken keeps the generic type, so
        // each element of result is built as a BannerInfo.
        val ret = GsonUtil.getInstance().fromJson<HttpResultList<BannerInfo>>(
            response.body()?.string(),
            object : TypeToken<HttpResultList<BannerInfo>>() {}.type
        )
        // Views may only be touched on the main thread, so all view work after parsing is posted
        // there.
        activity.runOnUiThread {
            if (ret.isStatus) {
                val urls = ArrayList<String?>()
                // Copies each banner's img_url in order, so urls matches ret.result in size and
                // order.
                for (i in ret.result.indices) {
                    urls.add(ret.result[i].img_url)
                }
                val banner = activity.findViewById<ConvenientBanner<String?>>(R.id.convenientBanner)
                // Each page inflates item_banner and binds it through NetLocalImageHolderView.
                // setCanLoop lets the last page wrap to the first. startTurning takes
                // milliseconds, so a turningTime of 5 turns every 5000 ms.
                banner.setPages(object : CBViewHolderCreator {
                    override fun createHolder(itemView: View): Holder<*> {
                        return NetLocalImageHolderView(itemView, activity)
                    }

                    override fun getLayoutId(): Int {
                        return R.layout.item_banner
                    }
                }, urls)
                    .setPageIndicator(intArrayOf(R.drawable.ic_indicator_white, R.drawable.ic_indicator_primary))
                    .setPointViewVisible(true)
                    .setCanLoop(true)
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .startTurning(turningTime * 1000)
            }
        }
    }

    /**
     * A network failure only shows a toast; the banner stays empty and this callback does not
     * retry.
     */
    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            ToastUtil.showLong(activity, "网络错误")
        }
    }
}
