/*
 * Exercises publishing on top of the stub server. shareChoice taps a publish option and then a
 * share button, and the request handed to WeChat is captured through recordWeChat. answer then
 * builds a WeChat response carrying that request's transaction and feeds it to WXEntryActivity.
 * The test checks which toast, started screen and server share row follow. Separately, publishPart
 * fills the parts form through its views, the picker dialogs and PartsKit.answerPicker, and
 * returns the stored row. Later tests compare the stored fields and media with what was entered,
 * including after an edit.
 */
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
import com.pelnoro.common.activity.PartsEditActivity
import com.pelnoro.common.activity.PartsPublishActivity
import com.pelnoro.common.bean.ShareBean
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.recordWeChat
import com.pelnoro.stubserver.StubServer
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

/** Jobs 5, 6, 7: publishing a part, other info, and the WeChat share that opens the publish screen; a part's media through an edit. */
@RunWith(RobolectricTestRunner::class)
class PublishJobsTest {
    /**
     * Runs before every test: it touches the stub server and grants location and storage
     * permissions before any screen is built.
     */
    @Before
    fun setUp() {
        TestSupport.server()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Shorthand so the form-filling lines read as field.put(value).
     */
    private fun EditText.put(s: String) = setText(s)

    /** Opens the publish menu on [home], picks [choice] and taps [button] in the share sheet it opens. */
    private fun shareChoice(home: NewHomeActivity, choice: Int, button: Int) {
        // The publish tap opens a menu dialog. Choosing an option must close the menu and open a
        // share sheet. Tapping a sheet button must close the sheet too, so each step takes
        // ShadowDialog's latest dialog.
        home.findViewById<View>(R.id.tv_publish).performClick()
        val menu = ShadowDialog.getLatestDialog()
        menu.findViewById<View>(choice).performClick()
        assertFalse(menu.isShowing)
        val share = ShadowDialog.getLatestDialog()
        share.findViewById<View>(button).performClick()
        assertFalse(share.isShowing)
    }

    /** The WeChat app's answer to a share, as it comes back to WXEntryActivity. */
    private fun answer(home: NewHomeActivity, transaction: String, errCode: Int) {
        // The response's errCode and transaction are written into a Bundle through the SDK's
        // toBundle, the form WXEntryActivity reads.
        val resp = SendMessageToWX.Resp()
        resp.errCode = errCode
        resp.transaction = transaction
        val extras = Bundle()
        resp.toBundle(extras)
        // Besides the response bundle, the intent carries token-key, app-package, SDK-version and
        // checksum extras. The _mmessage_checksum value comes from the SDK call shown.
        val answer = Intent(home, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_sdkVersion", 0)
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(null as String?, 0, "com.tencent.mm"))
        // WXEntryActivity must handle the reply during setup and finish at once.
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get().isFinishing)
    }

    @Test
    fun aPublishChoiceSharesToWeChatAndTheShareOpensThePublishScreen() {
        TestSupport.loginAs(3)
        val uid = MainApp.getPreferencesUtil().user.user_id.toString()
        val sent = recordWeChat()
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        shareChoice(home, R.id.tv_parts, R.id.share_weixin_button)
        TestSupport.waitFor("the share handed to WeChat") { sent.isNotEmpty() }
        // Exactly one request must reach WeChat; single() fails on zero or on more.
        val req = sent.single() as SendMessageToWX.Req
        val bean = Gson().fromJson(req.transaction, ShareBean::class.java)
        // The transaction holds a ShareBean as JSON; the parts choice carries flag 0, action
        // "publish" and type 4.
        assertEquals(listOf<Any>(0, "publish", 4), listOf<Any>(bean.flag, bean.action, bean.type))
        // The weixin button shares to a session; the pengyouquan button below shares to the
        // timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertTrue(req.message.thumbData.isNotEmpty())

        // A successful answer shows the success toast, starts PartsPublishActivity and leaves a
        // share row for this user on the server.
        answer(home, req.transaction, BaseResp.ErrCode.ERR_OK)
        assertEquals("微信分享好友成功", ShadowToast.getTextOfLatestToast())
        PartsKit.started(home, PartsPublishActivity::class.java)
        assertTrue(PartsKit.rows("shares").any { it.s("uid") == uid })
    }

    @Test
    fun aCancelledShareOpensNoPublishScreen() {
        TestSupport.loginAs(3)
        val uid = MainApp.getPreferencesUtil().user.user_id.toString()
        val sent = recordWeChat()
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        // the sheet's cancel hands nothing to WeChat
        shareChoice(home, R.id.tv_install, R.id.share_cancel_button)
        assertTrue(sent.isEmpty())

        shareChoice(home, R.id.tv_install, R.id.share_pengyouquan_button)
        TestSupport.waitFor("the share handed to WeChat") { sent.isNotEmpty() }
        val req = sent.single() as SendMessageToWX.Req
        // The sheet's other button targets the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        // A user-cancel answer shows the cancel toast and nothing more.
        answer(home, req.transaction, BaseResp.ErrCode.ERR_USER_CANCEL)
        assertEquals("微信分享朋友圈取消", ShadowToast.getTextOfLatestToast())
        // Lets pending work run, then drains every started intent. Neither the publish screen nor
        // a share row for this user may appear.
        TestSupport.settle(300)
        val starts = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(starts.contains(OtherPublishActivity::class.java.name))
        assertFalse(PartsKit.rows("shares").any { it.s("uid") == uid })
    }

    @Test
    fun aShareTheServerRefusesSendsTheUserToLogInNotToThePublishScreen() {
        TestSupport.loginAs(3)
        val sent = recordWeChat()
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        TestSupport.quiet()
        val user = MainApp.getPreferencesUtil().user
        // The saved token is swapped for one the server does not know. The share still goes out,
        // but after the OK answer the app must go to the log-in screen rather than the publish
        // screen.
        user.login_token = "expired-token"
        MainApp.getPreferencesUtil().saveUser(user)
        shareChoice(home, R.id.tv_lease, R.id.share_weixin_button)
        TestSupport.waitFor("the share handed to WeChat") { sent.isNotEmpty() }
        answer(home, (sent.single() as SendMessageToWX.Req).transaction, BaseResp.ErrCode.ERR_OK)
        val starts = ArrayList<String?>()
        // nextStartedActivity consumes each intent it returns, so every start seen across polls is
        // collected into starts for the check that follows.
        TestSupport.waitFor("the log-in screen") {
            generateSequence { shadowOf(home).nextStartedActivity }.forEach { starts.add(it.component?.className) }
            LoginActivity::class.java.name in starts
        }
        assertFalse(starts.contains(OtherPublishActivity::class.java.name))
    }

    /** Publishes a part with one picture and one video through the publish screen; returns its row. */
    private fun publishPart(title: String): StubServer.Row {
        // Publishes one part with a picture and a video. The stored fields asserted afterwards
        // come from these picks and entries.
        val a = Robolectric.buildActivity(PartsPublishActivity::class.java).setup().get()
        // The form fills the phone field from the user's info; the test waits for that before
        // touching any other field.
        TestSupport.waitFor("user info") { a.findViewById<EditText>(R.id.et_phone).text.isNotEmpty() }
        a.findViewById<View>(R.id.tv_classify).performClick()
        PartsKit.pick(1, 0) // 提升机 - LTD提升机
        a.findViewById<View>(R.id.tv_address).performClick()
        PartsKit.pick(2, 0) // 江苏 - 南京
        // Row 0 of the media list opens the system picker, and answerPicker returns a small
        // temporary .png to it.
        PartsKit.row(a.findViewById<RecyclerView>(R.id.recyclerView), 0).performClick()
        PartsKit.answerPicker(a, ".png")
        // The video button does the same with a .mp4 file.
        a.findViewById<View>(R.id.iv_video).performClick()
        PartsKit.answerPicker(a, ".mp4")
        a.findViewById<EditText>(R.id.et_title).put(title)
        a.findViewById<EditText>(R.id.et_price).put("880")
        a.findViewById<EditText>(R.id.et_time_type).put("30")
        a.findViewById<EditText>(R.id.et_content).put("九成新")
        a.findViewById<EditText>(R.id.et_name).put("张三")
        a.findViewById<EditText>(R.id.et_keyword).put("马达")
        // The typed key word only counts once the add button is tapped; the stored key_word then
        // reads that word.
        a.findViewById<View>(R.id.btn_add_keyword).performClick()
        a.findViewById<RadioButton>(R.id.rb_new).isChecked = true
        a.findViewById<View>(R.id.btn_publish).performClick()

        // The screen finishes after a successful publish, and the latest toast must be the success
        // message.
        TestSupport.waitFor("published") { a.isFinishing }
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast())
        // The part's title is unique, so the last row with that title is this part.
        return PartsKit.rows("publish").last { it.s("title") == title }
    }

    /**
     * Checks that the picks and form entries land in the stored row. The classify pick gives
     * cat_id 21, the address pick gives Jiangsu and Nanjing, rb_new gives parts_new_old "1", and
     * the stored row holds exactly one image and one video.
     */
    @Test
    fun aPartIsPublishedWithCategoryCityImageAndVideo() {
        TestSupport.loginAs(3)
        val it = publishPart(PartsKit.unique("提升机马达"))
        assertEquals("4", it.s("type"))
        assertEquals("21", it.s("cat_id"))
        assertEquals("江苏省", it.s("goods_province"))
        assertEquals("南京市", it.s("goods_city"))
        assertEquals("马达", it.s("key_word"))
        assertEquals("1", it.s("parts_new_old"))
        assertEquals(1, (it["image"] as List<*>).size)
        assertEquals(1, (it["video"] as List<*>).size)
    }

    /**
     * Publishes a part, adds a second picture through the edit screen and saves. The first stored
     * image and the video must be unchanged, and every stored name must be downloadable.
     */
    @Test
    fun aPartsUploadedPictureAndVideoSurviveAnEditThatAddsAPicture() {
        TestSupport.loginAs(3)
        val part = publishPart(PartsKit.unique("安全锁"))
        val id = part.s("order_id")
        val image = part["image"] as List<*>
        val video = part["video"] as List<*>
        val edit = Robolectric.buildActivity(PartsEditActivity::class.java, Intent().putExtra("order_id", id)).setup().get()
        // The part is loaded once select_list holds its one picture and cat_id is no longer 0.
        TestSupport.waitFor("the part loaded") { edit.select_list.size == 1 && edit.cat_id != 0 }
        // With one picture present, row 1 is the next tile that opens the picker.
        PartsKit.row(edit.findViewById(R.id.recyclerView), 1).performClick()
        PartsKit.answerPicker(edit, ".png")
        // The new picture counts only once it has been uploaded and select_list holds two entries.
        TestSupport.waitFor("the new picture uploaded") { edit.select_list.size == 2 }
        edit.findViewById<View>(R.id.btn_publish).performClick()
        TestSupport.waitFor("saved") { edit.isFinishing }

        val saved = PartsKit.item(id)!!
        val images = saved["image"] as List<*>
        // The original picture stays first; the added one follows it.
        assertEquals(image, images.take(1))
        assertEquals(video, saved["video"])
        assertEquals("30", saved.s("validity_date")) // the days given, kept through the edit
        // each stored name is served under the images / video base the screens add
        for (url in images.map { "http://app.example/website/images/$it" } + "http://app.example/website/video/${video[0]}") {
            // Each URL is fetched from the stub server and must answer 200; the URL is the
            // assertion message, so a failure shows which file.
            okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url(url).build()).execute().use { assertEquals(url, 200, it.code()) }
        }
    }

    /**
     * Publishes type 3 info through OtherPublishActivity. The checked options must be stored as
     * sub_type "2" and price_type "2", and trans_desc must equal the cb_td label.
     */
    @Test
    fun installationInfoIsPublishedWithItsSubType() {
        TestSupport.loginAs(2)
        val site = PartsKit.unique("万达广场")
        val a = Robolectric.buildActivity(OtherPublishActivity::class.java, Intent().putExtra("type", 3)).setup().get()
        TestSupport.waitFor("user info") { a.findViewById<EditText>(R.id.et_phone).text.isNotEmpty() }
        a.findViewById<View>(R.id.tv_address).performClick()
        // Both wheels at index 0 give the city stored as 北京市.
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
