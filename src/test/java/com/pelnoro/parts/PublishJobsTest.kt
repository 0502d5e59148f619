package com.pelnoro.parts

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.support.v7.widget.RecyclerView
import com.google.gson.Gson
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.common.activity.OtherPublishActivity
import com.pelnoro.common.activity.PartsPublishActivity
import com.pelnoro.common.bean.ShareBean
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 5, 6, 7: publishing a part, other info, and the WeChat share that opens the publish screen. */
@RunWith(RobolectricTestRunner::class)
class PublishJobsTest {
    @Before
    fun setUp() {
        TestSupport.server()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun EditText.put(s: String) = setText(s)

    @Test
    fun aPublishChoiceSharesToWeChatAndTheShareOpensThePublishScreen() {
        TestSupport.loginAs(3)
        val uid = MainApp.getPreferencesUtil().user.user_id.toString()
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tv_publish).performClick()
        val menu = ShadowDialog.getLatestDialog()
        menu.findViewById<View>(R.id.tv_parts).performClick()
        assertFalse(menu.isShowing)
        val share = ShadowDialog.getLatestDialog()
        assertTrue(share.isShowing)
        assertTrue(share.findViewById<View>(R.id.share_weixin_button) != null)

        // the WeChat app's answer to the share the runnable sent (its transaction is the ShareBean JSON)
        val resp = SendMessageToWX.Resp()
        resp.errCode = BaseResp.ErrCode.ERR_OK
        resp.transaction = Gson().toJson(ShareBean(0, "publish", 4))
        val extras = Bundle()
        resp.toBundle(extras)
        val answer = Intent(home, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_sdkVersion", 0)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null as String?, 0, "com.tencent.mm"))
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()
        assertTrue(entry.isFinishing)
        assertEquals("微信分享好友成功", ShadowToast.getTextOfLatestToast())

        PartsKit.started(home, PartsPublishActivity::class.java)
        assertTrue(PartsKit.rows("shares").any { it.s("uid") == uid })
    }

    @Test
    fun aPartIsPublishedWithCategoryCityImageAndVideo() {
        TestSupport.loginAs(3)
        val title = PartsKit.unique("提升机马达")
        val a = Robolectric.buildActivity(PartsPublishActivity::class.java).setup().get()
        TestSupport.waitFor("user info") { a.findViewById<EditText>(R.id.et_phone).text.isNotEmpty() }
        a.findViewById<View>(R.id.tv_classify).performClick()
        PartsKit.pick(1, 0) // 提升机 - LTD提升机
        a.findViewById<View>(R.id.tv_address).performClick()
        PartsKit.pick(2, 0) // 江苏 - 南京
        PartsKit.row(a.findViewById<RecyclerView>(R.id.recyclerView), 0).performClick()
        PartsKit.answerPicker(a, ".png")
        a.findViewById<View>(R.id.iv_video).performClick()
        PartsKit.answerPicker(a, ".mp4")
        a.findViewById<EditText>(R.id.et_title).put(title)
        a.findViewById<EditText>(R.id.et_price).put("880")
        a.findViewById<EditText>(R.id.et_time_type).put("30")
        a.findViewById<EditText>(R.id.et_content).put("九成新")
        a.findViewById<EditText>(R.id.et_name).put("张三")
        a.findViewById<EditText>(R.id.et_keyword).put("马达")
        a.findViewById<View>(R.id.btn_add_keyword).performClick()
        a.findViewById<RadioButton>(R.id.rb_new).isChecked = true
        a.findViewById<View>(R.id.btn_publish).performClick()

        TestSupport.waitFor("published") { a.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        val it = PartsKit.rows("publish").last { it.s("title") == title }
        assertEquals("4", it.s("type"))
        assertEquals("21", it.s("cat_id"))
        assertEquals("江苏省", it.s("goods_province"))
        assertEquals("南京市", it.s("goods_city"))
        assertEquals("马达", it.s("key_word"))
        assertEquals("1", it.s("parts_new_old"))
        assertEquals(1, (it["image"] as List<*>).size)
        assertEquals(1, (it["video"] as List<*>).size)
    }

    @Test
    fun installationInfoIsPublishedWithItsSubType() {
        TestSupport.loginAs(2)
        val site = PartsKit.unique("万达广场")
        val a = Robolectric.buildActivity(OtherPublishActivity::class.java, Intent().putExtra("type", 3)).setup().get()
        TestSupport.waitFor("user info") { a.findViewById<EditText>(R.id.et_phone).text.isNotEmpty() }
        a.findViewById<View>(R.id.tv_address).performClick()
        PartsKit.pick(0, 0) // 北京
        PartsKit.row(a.findViewById<RecyclerView>(R.id.recyclerView), 0).performClick()
        PartsKit.answerPicker(a, ".png")
        a.findViewById<RadioButton>(R.id.rb_cx).isChecked = true
        a.findViewById<CheckBox>(R.id.cb_td).isChecked = true
        a.findViewById<CheckBox>(R.id.cb_price).isChecked = true
        a.findViewById<EditText>(R.id.et_building).put(site)
        a.findViewById<EditText>(R.id.et_num).put("2")
        a.findViewById<EditText>(R.id.et_floor).put("20")
        a.findViewById<EditText>(R.id.et_time_type).put("10")
        a.findViewById<EditText>(R.id.et_name).put("李四")
        a.findViewById<View>(R.id.btn_publish).performClick()

        TestSupport.waitFor("published") { a.isFinishing }
        val it = PartsKit.rows("publish").last { it.s("address") == site }
        assertEquals("3", it.s("type"))
        assertEquals("2", it.s("sub_type"))
        assertEquals("北京市", it.s("city"))
        assertEquals("2", it.s("price_type"))
        assertEquals(a.findViewById<CheckBox>(R.id.cb_td).text.toString(), it.s("trans_desc"))
    }

    @Test
    fun publishFormsPromptForWhatIsMissing() {
        TestSupport.loginAs(3)
        val parts = Robolectric.buildActivity(PartsPublishActivity::class.java).setup().get()
        parts.findViewById<View>(R.id.btn_publish).performClick()
        assertEquals("请选择产品分类", ShadowToast.getTextOfLatestToast())
        parts.findViewById<View>(R.id.btn_add_keyword).performClick()
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast())

        val other = Robolectric.buildActivity(OtherPublishActivity::class.java, Intent().putExtra("type", 1)).setup().get()
        other.findViewById<View>(R.id.btn_publish).performClick()
        assertEquals("请选择相关图片", ShadowToast.getTextOfLatestToast())
        PartsKit.row(other.findViewById<RecyclerView>(R.id.recyclerView), 0).performClick()
        PartsKit.answerPicker(other, ".png")
        other.findViewById<View>(R.id.btn_publish).performClick()
        assertEquals("请选择所在城市", ShadowToast.getTextOfLatestToast())
    }
}
