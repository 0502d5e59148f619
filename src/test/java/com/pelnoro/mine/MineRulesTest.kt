/*
 * Checks two guards the mine pages depend on. When the stored token is one the server does not
 * accept, opening the balance screen clears the user, shows a toast and starts the login screen.
 * When a worker's identity is already recorded as checked on the server, the identity screen shows
 * the checked state. Resubmitting and tapping the avatar are then both refused with toasts, and no
 * picker is started.
 */
package com.pelnoro.mine

import android.view.View
import android.widget.TextView
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.TestSupport.waitFor
import com.pelnoro.common.activity.BalanceActivity
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.worker.activity.WorkerInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The rules the mine pages rest on: an expired login, and an identity that is already checked. */
@RunWith(RobolectricTestRunner::class)
class MineRulesTest {
    @Before
    fun server() {
        TestSupport.server()
    }

    @Test
    fun anExpiredLoginSendsTheUserToLogIn() {
        TestSupport.loginAs(1)
        val user = MainApp.getPreferencesUtil().user
        // Only the token is replaced and the user id is kept, so the redirect must come from the
        // server's rejection and not from a missing login.
        user.login_token = "expired"
        MainApp.getPreferencesUtil().saveUser(user)

        val balance = Robolectric.buildActivity(BalanceActivity::class.java).setup().get()
        waitFor("the log-in screen") { shadowOf(balance).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(balance).nextStartedActivity.component!!.className)
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        // The stored user is cleared as well, leaving user_id at 0.
        assertEquals(0, MainApp.getPreferencesUtil().user.user_id)
    }

    @Test
    fun aCheckedWorkerCannotChangeOrResubmitTheIdentity() {
        TestSupport.loginAs(2)
        val token = MineSupport.token()
        TestSupport.post("user/edituser", mapOf("token" to token, "true_name" to "赵师傅"))
        // Sets the identity photos through the server so the screen loads a state it cannot change
        // itself.
        TestSupport.post("user/identity", mapOf("token" to token, "identity_zheng" to "http://img.example/z.png",
            "identity_fan" to "http://img.example/f.png"))
        MineSupport.grantStorage()

        val info = Robolectric.buildActivity(WorkerInfoActivity::class.java).setup().get()
        waitFor("the check state") { info.findViewById<TextView>(R.id.tv_state).text.toString() == "已认证" }
        // The front photo is loaded into the activity field exactly as the server returned it.
        assertEquals("http://img.example/z.png", info.idCard_front)
        info.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("您的账号已经认证成功，无需再次提交。", ShadowToast.getTextOfLatestToast())
        info.findViewById<View>(R.id.iv_avatar).performClick()
        assertEquals("实名认证已成功", ShadowToast.getTextOfLatestToast())
        // A null value means no activity for result was started, so no image picker opened.
        assertEquals(null, shadowOf(info).nextStartedActivityForResult)
    }
}
