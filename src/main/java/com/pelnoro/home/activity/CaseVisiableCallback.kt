/*
 * Reads the app settings (index/set): switch_case shows ("1") or hides the case entry iv_case, and
 * roll_time is the banner's turning time handed to getBanners, so the banner loads only once the
 * settings arrive.
 */
package com.pelnoro.home.activity

import android.content.Intent
import android.view.View
import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.boss.bean.MoneyInfo
import com.pelnoro.common.activity.CaseActivity
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.ToastUtil
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class CaseVisiableCallback internal constructor(private val activity: NewHomeActivity) : Callback {

    override fun onResponse(call: Call, response: Response) {
        val ret = GsonUtil.getInstance().fromJson<HttpResult<MoneyInfo>>(
            response.body()?.string(),
            object : TypeToken<HttpResult<MoneyInfo>>() {}.type
        )
        activity.runOnUiThread {
            if (ret.isStatus) {
                val case = activity.findViewById<View>(R.id.iv_case)
                case.visibility = if (ret.result.switch_case == "1") View.VISIBLE else View.GONE
                case.setOnClickListener { activity.startActivity(Intent(activity, CaseActivity::class.java)) }
                activity.getBanners(ret.result.roll_time.toLong())
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread {
            ToastUtil.showLong(activity, "网络错误")
        }
    }
}
