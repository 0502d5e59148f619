/*
 * Fills the parts edit form with a published part's saved details. OkHttp calls onFailure or
 * onResponse off the main thread. onResponse parses the body into HttpResult<PublishDeatilInfo> on
 * that thread. Both methods then switch to the UI thread to dismiss the progress dialog and either
 * show a toast or fill the form. The callback writes shared state back onto the activity: the
 * video and image lists, province, city and cat_id, plus the image adapter.
 */
package com.pelnoro.common.activity

import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.google.gson.reflect.TypeToken
import com.pelnoro.R
import com.pelnoro.common.bean.PublishDeatilInfo
import com.pelnoro.common.util.GsonUtil
import com.pelnoro.common.util.HttpResult
import com.pelnoro.common.util.ImageLoaderUtil
import com.pelnoro.common.util.ToastUtil
import com.pelnoro.common.widget.ProgressDialogUtil

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import org.jetbrains.annotations.NotNull

class PartsEditActivityDataCallback constructor(private val activity: PartsEditActivity) : Callback {

    /**
     * A transport failure gets the same dismiss-and-toast handling as an unparsable response, run
     * on the UI thread because views may only be touched there.
     */
    override fun onFailure(@NotNull call: Call, @NotNull e: IOException) {
        activity.runOnUiThread(Runnable {
            ProgressDialogUtil.dismiss()
            ToastUtil.showLong(activity, "网络错误")
        })
    }

    override fun onResponse(@NotNull call: Call, @NotNull response: Response) {
        // The body is read on the worker thread before switching threads; it can be read only
        // once, and a missing, empty or non-JSON body is reported like a network error.
        val data: HttpResult<PublishDeatilInfo>? = try {
            GsonUtil.getInstance().fromJson<HttpResult<PublishDeatilInfo>>(
                response.body()!!.string(),
                object : TypeToken<HttpResult<PublishDeatilInfo>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
        // Gson returns null for an empty body and the catch above yields null for parse errors, so
        // both cases end here without touching the form.
        if (data == null) {
            activity.runOnUiThread(Runnable {
                ProgressDialogUtil.dismiss()
                ToastUtil.showLong(activity, "网络错误")
            })
            return
        }
        activity.runOnUiThread(Runnable {
            ProgressDialogUtil.dismiss()
            if (data.isStatus) {
                // Only the first video is shown, as an image loaded into iv_video; an empty list
                // leaves that view unchanged.
                activity.video_list = data.result!!.video as ArrayList<String>
                var size = activity.video_list.size
                if (size > 0) {
                    ImageLoaderUtil.load(activity, activity.video_list[0], activity.findViewById(R.id.iv_video) as ImageView)
                }
                // The adapter gets the saved image list and is refreshed so it shows those images.
                activity.select_list = data.result!!.image as ArrayList<String>
                activity.adapter.setList(activity.select_list)
                activity.adapter.notifyDataSetChanged()
                // The province and city are kept on the activity and also shown together in
                // tv_address, separated by two spaces.
                activity.province = data.result!!.goods_province
                activity.city = data.result!!.goods_city
                // A price_type of "1" fills et_price with unit_price; any other value, including
                // null, ticks cb_price and leaves et_price as it was.
                if (data.result!!.price_type == "1") {
                    (activity.findViewById(R.id.et_price) as EditText).setText(data.result!!.unit_price)
                } else {
                    (activity.findViewById(R.id.cb_price) as CheckBox).isChecked = true
                }
                // Both radio buttons are set explicitly so exactly one is checked: "1" picks
                // rb_new, and anything else picks rb_old.
                if (data.result!!.parts_new_old == "1") {
                    (activity.findViewById(R.id.rb_new) as RadioButton).isChecked = true
                    (activity.findViewById(R.id.rb_old) as RadioButton).isChecked = false;
                } else {
                    (activity.findViewById(R.id.rb_old) as RadioButton).isChecked = true
                    (activity.findViewById(R.id.rb_new) as RadioButton).isChecked = false;
                }
                // cb_country is only ever ticked here, never cleared, so any value other than "1"
                // keeps its current state.
                if (data.result!!.is_country == "1") {
                    (activity.findViewById(R.id.cb_country) as CheckBox).isChecked = true
                }
                // cat_id must be a decimal integer string, and parseInt runs outside the try block
                // above, so a non-numeric value is not turned into the network-error toast.
                activity.cat_id = Integer.parseInt(data.result!!.cat_id)
                (activity.findViewById(R.id.tv_classify) as TextView).text = data.result!!.name
                // key_word is passed to setTransDesc only when it is non-empty.
                if (data.result!!.key_word.length > 0) {
                    activity.setTransDesc(data.result!!.key_word)
                }
                (activity.findViewById(R.id.et_title) as EditText).setText(data.result!!.title)
                (activity.findViewById(R.id.tv_address) as TextView).text = data.result!!.goods_province + "  " + data.result!!.goods_city
                (activity.findViewById(R.id.et_content) as EditText).setText(data.result!!.content)
                // A validity date of "0" means no expiry
                if (data.result!!.validity_date == "0") {
                    (activity.findViewById(R.id.cb_time_type) as CheckBox).isChecked = true
                } else {
                    (activity.findViewById(R.id.et_time_type) as EditText).setText(data.result!!.validity_date)
                }
                (activity.findViewById(R.id.et_name) as EditText).setText(data.result!!.contacts)
                (activity.findViewById(R.id.et_phone) as EditText).setText(data.result!!.phone)
            } else {
                // When the status is false, only the server's message is shown and the form keeps
                // its current contents.
                ToastUtil.showLong(activity, data.message)
            }
        })
    }
}
