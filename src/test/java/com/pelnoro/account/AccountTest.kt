/*
 * Robolectric tests that drive the app's account screens against the shared StubServer, then check
 * both the screen's reaction and what the server stored, through Api calls and ServerPeek reads. A
 * test fills a screen's fields, clicks, and polls with TestSupport.waitFor until a toast, a
 * finishing screen or a server value shows the answer came back. Screens a click starts are read
 * with Api.drainStarts before it and Api.nextStarted after it, then built from that intent. A
 * saved user_id of 0 means a guest.
 */
package com.pelnoro.account

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.boss.activity.BossHomeActivity
import com.pelnoro.boss.activity.BossMineActivity
import com.pelnoro.common.activity.ChangePasswordActivity
import com.pelnoro.common.activity.ChangePhoneActivity
import com.pelnoro.common.activity.ForgetPasswordActivity
import com.pelnoro.common.activity.ResetPasswordActivity
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.home.activity.RegActivity
import com.pelnoro.home.activity.WebViewActivity
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import com.pelnoro.worker.activity.NewWorkerHomeActivity
import com.pelnoro.worker.activity.WorkerMineActivity
import com.pelnoro.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Set before each test from TestSupport.server, which reuses one server per JVM, so rows from
     * earlier tests remain.
     */
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestSupport.server()
        // Clears EventBus's default instance so activities left over from earlier tests do not
        // also receive this test's events.
        Api.freshEventBus()
    }

    private fun text(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /** Presses send on an SMS screen and waits for the code the server sent to [phone]. */
    private fun smsCode(a: Activity, button: Int, phone: String): String {
        // Reading the stored code first lets the wait ignore a code from an earlier send; with no
        // earlier code, before is null and any code counts.
        val before = ServerPeek.smsCode(server, phone)
        click(a, button)
        TestSupport.waitFor("SMS code for $phone") { ServerPeek.smsCode(server, phone).let { it != null && it != before } }
        return ServerPeek.smsCode(server, phone)
    }

    /**
     * Reads JPushInterface's static alias field by reflection; the tests expect the user id after
     * log-in and an empty string after log-out.
     */
    private fun pushAlias(): String? =
        JPushInterface::class.java.getDeclaredField("alias").apply { isAccessible = true }.get(null) as String?

    /** Presses the latest alert's positive button (its click arrives through the main looper). */
    private fun confirmLatestAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun logInAndAWrongPasswordShowsTheServersMessage() {
        // Registers a boss (type 1) with server calls alone, leaving the app's saved user
        // untouched.
        val phone = TestSupport.register(1, "right11")
        val wrong = Api.logIn(phone, "wrong11")
        // The toast is the server's answer to the wrong password; the screen must stay open and no
        // user may be saved.
        TestSupport.waitFor("wrong-password answer") { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertFalse(wrong.isFinishing)
        assertEquals(0, MainApp.getPreferencesUtil().user.user_id)

        text(wrong, R.id.et_password, "")
        click(wrong, R.id.btn_login)
        // Read right after the click with no wait: an empty field is refused on the screen before
        // any request is sent.
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast())

        val right = Api.logIn(phone, "right11")
        TestSupport.waitFor("log-in") { right.isFinishing }
        // A direct log-in returns the user_id the server holds, which the app's saved user and the
        // push alias must match.
        val onServer = Api.login(phone, "right11").getAsJsonObject("user_info")
        val user = MainApp.getPreferencesUtil().user
        assertEquals(onServer.get("user_id").asInt, user.user_id)
        assertEquals(1, user.user_type)
        assertEquals(user.user_id.toString(), pushAlias())
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layout_order).visibility)
    }

    @Test
    fun registeringAsEachUserTypeLandsOnThatHomeAndLogsInAgain() {
        // Each register link is paired with the user_type the new account must get: boss 1, worker
        // 2, other 3.
        for ((link, type) in listOf(R.id.tv_reg_boss to 1, R.id.tv_reg_worker to 2, R.id.tv_reg_other to 3)) {
            MainApp.getPreferencesUtil().clean()
            val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
            Api.drainStarts()
            click(login, link)
            // RegActivity is built from the intent the link started, so it carries whatever extras
            // the link put there.
            val reg = Robolectric.buildActivity(RegActivity::class.java, Api.nextStarted()).setup().get()
            val phone = TestSupport.newPhone()
            text(reg, R.id.user_name_input, phone)
            text(reg, R.id.sms_code_input, smsCode(reg, R.id.sms_send_button, phone))
            text(reg, R.id.pass_word_input, "regpass1")
            reg.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
            Api.drainStarts()
            click(reg, R.id.reg_button)
            TestSupport.waitFor("registration") { reg.isFinishing }
            val user = MainApp.getPreferencesUtil().user
            assertEquals(type, user.user_type)
            // A boss lands on BossHomeActivity; worker and other accounts both land on
            // NewWorkerHomeActivity, so round three (type 3) expects the worker home.
            val landing = if (type == 1) BossHomeActivity::class.java else NewWorkerHomeActivity::class.java
            assertEquals(landing.name, Api.nextStarted()?.component?.className)

            MainApp.getPreferencesUtil().clean()
            val again = Api.logIn(phone, "regpass1")
            TestSupport.waitFor("log-in of the new user") { again.isFinishing }
            assertEquals(user.user_id, MainApp.getPreferencesUtil().user.user_id)
        }
    }

    @Test
    fun registrationChecksTheAgreementTheSmsCodeAndTheNumber() {
        // Built directly with a userType 2 extra rather than through the log-in screen's link.
        val reg = Robolectric.buildActivity(RegActivity::class.java, Intent().putExtra("userType", 2)).setup().get()
        // A number already registered must be refused when a code is requested, with the server's
        // taken-number message.
        val taken = TestSupport.register(2)
        text(reg, R.id.user_name_input, taken)
        click(reg, R.id.sms_send_button)
        TestSupport.waitFor("answer for a taken number") { ShadowToast.getTextOfLatestToast() == "该手机号已注册" }

        val phone = TestSupport.newPhone()
        text(reg, R.id.user_name_input, phone)
        val code = smsCode(reg, R.id.sms_send_button, phone)
        // Turns the real code into a different six-digit one: 123456 becomes 123457, and 999999
        // wraps to 0, formatted as 000000.
        text(reg, R.id.sms_code_input, String.format("%06d", (code.toInt() + 1) % 1000000))
        text(reg, R.id.pass_word_input, "regpass1")
        click(reg, R.id.reg_button)
        // The agreement box is still unchecked, so the screen refuses before sending and the toast
        // is there at once.
        assertEquals("请阅读并勾选用户协议", ShadowToast.getTextOfLatestToast())

        reg.findViewById<CheckBox>(R.id.cb_agreement).isChecked = true
        click(reg, R.id.reg_button)
        TestSupport.waitFor("wrong-code answer") { ShadowToast.getTextOfLatestToast() == "短信验证码不对" }
        assertFalse(reg.isFinishing)
        // The rejected code must leave no account behind: logging in with the chosen password
        // fails.
        assertFalse(Api.login(phone, "regpass1").get("status").asBoolean)
    }

    @Test
    fun forgottenPasswordIsResetThroughAnSmsCode() {
        val phone = TestSupport.register(1, "oldpass1")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        Api.drainStarts()
        click(login, R.id.tv_forget)
        val forget = Robolectric.buildActivity(ForgetPasswordActivity::class.java, Api.nextStarted()).setup().get()
        text(forget, R.id.et_username, phone)
        text(forget, R.id.et_code, smsCode(forget, R.id.btn_send, phone))
        Api.drainStarts()
        click(forget, R.id.tv_next)
        var resetIntent: Intent? = null
        // Next waits on the server's check of the code, so the started intent is polled for and
        // kept, both to build the reset screen and to return its result.
        TestSupport.waitFor("reset screen") { Api.nextStarted()?.also { resetIntent = it } != null }
        assertEquals(ResetPasswordActivity::class.java.name, resetIntent!!.component!!.className)

        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java, resetIntent).setup().get()
        text(reset, R.id.et_new_password, "newpass1")
        text(reset, R.id.et_new_password2, "newpass2")
        click(reset, R.id.tv_submit)
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast())
        text(reset, R.id.et_new_password2, "newpass1")
        click(reset, R.id.tv_submit)
        TestSupport.waitFor("reset") { reset.isFinishing }
        assertTrue(Api.login(phone, "newpass1").get("status").asBoolean)
        assertFalse(Api.login(phone, "oldpass1").get("status").asBoolean)

        // Hands the reset screen's result code and intent back to the forgotten-password screen as
        // the result of the request it started; that screen must then finish too.
        shadowOf(forget).receiveResult(resetIntent, shadowOf(reset).resultCode, shadowOf(reset).resultIntent)
        assertTrue(forget.isFinishing)
    }

    @Test
    fun passwordIsChanged() {
        val phone = TestSupport.loginAs(1, "secret1")
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        click(change, R.id.tv_submit)
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast())
        text(change, R.id.et_old_password, "notmine1")
        text(change, R.id.et_new_password, "changed1")
        text(change, R.id.et_new_password2, "changed1")
        click(change, R.id.tv_submit)
        // A wrong old password reaches the server, which answers with its own message.
        TestSupport.waitFor("wrong old password answer") { ShadowToast.getTextOfLatestToast() == "原密码错误" }

        text(change, R.id.et_old_password, "secret1")
        click(change, R.id.tv_submit)
        TestSupport.waitFor("password change") { change.isFinishing }
        assertTrue(Api.login(phone, "changed1").get("status").asBoolean)
        assertFalse(Api.login(phone, "secret1").get("status").asBoolean)
    }

    @Test
    fun phoneIsChangedThroughAnSmsCode() {
        // loginAs returns the worker's first phone, which must stop working after the change.
        val old = TestSupport.loginAs(2)
        val change = Robolectric.buildActivity(ChangePhoneActivity::class.java).setup().get()
        val phone = TestSupport.newPhone()
        text(change, R.id.et_username, phone)
        text(change, R.id.et_code, smsCode(change, R.id.btn_send, phone))
        click(change, R.id.tv_next)
        TestSupport.waitFor("phone change") { change.isFinishing }
        // Both log-ins use Api.login's default password, the one loginAs registered with.
        assertTrue(Api.login(phone).get("status").asBoolean)
        assertFalse(Api.login(old).get("status").asBoolean)
    }

    @Test
    fun loggingOutFromTheMinePagesLeavesAGuest() {
        TestSupport.loginAs(1)
        val bossMine = Robolectric.buildActivity(BossMineActivity::class.java).setup().get()
        click(bossMine, R.id.tv_logout)
        confirmLatestAlert()
        assertTrue(bossMine.isFinishing)
        assertEquals(0, MainApp.getPreferencesUtil().user.user_id)
        assertEquals("", pushAlias())
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        assertEquals(View.GONE, home.findViewById<View>(R.id.layout_order).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.layout_boss).visibility)

        TestSupport.loginAs(2)
        val token = MainApp.getPreferencesUtil().user.login_token
        // Sets the worker's issend flag to 1 on the server, so the 0 checked at the end can only
        // come from the log-out.
        Api.call("worker/issend", token, mapOf("issend" to "1"))
        val workerMine = Robolectric.buildActivity(WorkerMineActivity::class.java).setup().get()
        click(workerMine, R.id.tv_logout)
        confirmLatestAlert()
        // Waited for, as the worker's log-out also changes issend on the server.
        TestSupport.waitFor("worker log-out") { workerMine.isFinishing }
        assertEquals(0, MainApp.getPreferencesUtil().user.user_id)
        assertEquals("", pushAlias())
        assertEquals("0", Api.userInfo(token).get("issend").asString)
    }

    /** GETs the page a WebView was given, from the stand-in server (the WebView itself loads nothing here). */
    private fun page(url: String): String {
        // Only the raw path of the loaded URL is sent to the local server, so its host and any
        // query string are dropped.
        val path = URI(url).rawPath
        val request = Request.Builder().url("http://127.0.0.1:${server.port()}$path").build()
        OkHttpClient().newCall(request).execute().use { return it.body()!!.string() }
    }

    private fun openedWebView(title: String): String {
        // Built from the last started intent, so callers drain starts before the click that opens
        // it; both the title and the page body are checked.
        val web = Robolectric.buildActivity(WebViewActivity::class.java, Api.nextStarted()).setup().get()
        assertEquals(title, web.findViewById<TextView>(R.id.tv_center_title).text.toString())
        return page(shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun userAgreementAndExemptionAreShown() {
        val reg = Robolectric.buildActivity(RegActivity::class.java, Intent().putExtra("userType", 1)).setup().get()
        Api.drainStarts()
        click(reg, R.id.tv_agreement)
        assertTrue(openedWebView("用户协议与隐私政策").contains("用户协议"))

        TestSupport.loginAs(1)
        val mine = Robolectric.buildActivity(BossMineActivity::class.java).setup().get()
        Api.drainStarts()
        click(mine, R.id.tv_exemption)
        assertTrue(openedWebView("免责声明").contains("免责声明"))
        Api.drainStarts()
        click(mine, R.id.tv_user_agreement)
        assertTrue(openedWebView("用户协议与隐私政策").contains("用户协议"))
    }

    /** The WeChat app's answer to an auth request, sent to WXEntryActivity the way WeChat sends it. */
    private fun weChatAnswers(code: String, state: String) {
        // Builds the authorization answer WXEntryActivity receives: an OK SendAuth response
        // carrying the given code and state, written into a bundle.
        val resp = SendAuth.Resp()
        resp.errCode = BaseResp.ErrCode.ERR_OK
        resp.code = code
        resp.state = state
        val bundle = Bundle()
        resp.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val args = MMessageActV2.Args()
        args.targetPkgName = RuntimeEnvironment.getApplication().packageName
        args.content = "weixin://sendresp?appid=" + MainApp.APP_ID
        args.bundle = bundle
        Api.drainStarts()
        // The target package and the APP_ID in the content address the message to this app; send
        // must start WXEntryActivity, read back as the next started intent.
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args))
        val intent = Api.nextStarted()!!
        assertEquals(WXEntryActivity::class.java.name, intent.component!!.className)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
        assertTrue(entry.isFinishing)
    }

    @Test
    fun weChatIsBoundAndUnbound() {
        TestSupport.loginAs(1)
        val token = MainApp.getPreferencesUtil().user.login_token
        val mine = Robolectric.buildActivity(BossMineActivity::class.java).setup().get()
        click(mine, R.id.tv_wechat)
        // Clicking bind starts the WeChat request; the answer's code embeds the user's token and
        // its state is boss_bind, after which the server's openid for this user must become
        // non-empty.
        weChatAnswers("auth-$token", "boss_bind")
        TestSupport.waitFor("WeChat bind") { Api.userInfo(token).get("openid").asString.isNotEmpty() }
        TestSupport.waitFor("bound label") { mine.findViewById<View>(R.id.tv_wechat_nobind).visibility == View.VISIBLE }
        // Lets the bind's remaining requests finish, so a late answer cannot change the labels
        // after the unbind click.
        TestSupport.quiet()

        click(mine, R.id.tv_wechat_nobind)
        confirmLatestAlert()
        TestSupport.waitFor("WeChat unbind") { Api.userInfo(token).get("openid").asString.isEmpty() }
        TestSupport.waitFor("unbound label") { mine.findViewById<View>(R.id.tv_wechat).visibility == View.VISIBLE }
    }

    @Test
    fun aTokenTheServerNoLongerKnowsSendsTheUserToLogIn() {
        TestSupport.loginAs(2)
        val user = MainApp.getPreferencesUtil().user
        // Replaces the saved token with one the server never issued, so the next request is
        // answered as from an unknown token.
        user.login_token = "expired-token"
        MainApp.getPreferencesUtil().saveUser(user)
        val change = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        text(change, R.id.et_old_password, "secret1")
        text(change, R.id.et_new_password, "changed1")
        text(change, R.id.et_new_password2, "changed1")
        Api.drainStarts()
        click(change, R.id.tv_submit)
        // The password change is sent with the bad token; the app must then clear the saved user
        // and start LoginActivity.
        TestSupport.waitFor("state 0") { MainApp.getPreferencesUtil().user.user_id == 0 }
        assertEquals(LoginActivity::class.java.name, Api.nextStarted()?.component?.className)
    }
}
