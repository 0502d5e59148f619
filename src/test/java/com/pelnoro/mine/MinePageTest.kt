/*
 * Exercises the boss, worker and other-user mine pages, each opened from the launcher's mine tile
 * after logging in as user type 1, 2 or 3. Each test walks one page through its actions, such as
 * the order counts, avatar upload, the assigning switch, and WeChat binding or unbinding. Results
 * are checked against the server's user record through MineSupport.me. Every test ends with a
 * confirmed logout, after which the stored user id must be 0.
 */
package com.pelnoro.mine

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.TestSupport.waitFor
import com.pelnoro.boss.activity.BossMineActivity
import com.pelnoro.boss.activity.BossOrderActivity
import com.pelnoro.common.activity.OtherMineActivity
import com.pelnoro.common.bean.WeChatLoginEvent
import com.pelnoro.worker.activity.WorkerMineActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The three "mine" pages, opened from the launcher's mine tile by user type. */
@RunWith(RobolectricTestRunner::class)
class MinePageTest {
    @Before
    fun server() {
        TestSupport.server()
    }

    /**
     * Taps the positive button of the most recent alert, then idles the main looper so the work
     * that click posts runs before the next assertion.
     */
    private fun confirm() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(page: android.app.Activity, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun bossMinePageShowsCountsOpensLastOrderUploadsAvatarAndLogsOut() {
        TestSupport.loginAs(1)
        MineSupport.publishOrder()
        val mine = MineSupport.openMine(BossMineActivity::class.java)
        // The to-pay count reaches 1 because of the order published above.
        waitFor("the boss's profile and counts") { text(mine, R.id.tv_tag) == "租赁公司" && text(mine, R.id.tv_to_pay_num) == "1" }
        assertEquals("未认证", text(mine, R.id.tv_state))

        mine.findViewById<View>(R.id.layout_to_pay).performClick()
        // The page opens the order list asynchronously, so the test polls until a started activity
        // is queued.
        waitFor("the last order's state") { shadowOf(mine).peekNextStartedActivity() != null }
        val orders = shadowOf(mine).nextStartedActivity
        assertEquals(BossOrderActivity::class.java.name, orders.component!!.className)
        // The order list opens at state 0, matching the to-pay shortcut that was tapped.
        assertEquals(0, orders.getIntExtra("state", -1))

        mine.findViewById<View>(R.id.iv_avatar).performClick()
        MineSupport.answerPicker(mine)
        waitFor("the avatar on the server") { MineSupport.me().get("avatar").asString.isNotEmpty() }

        mine.findViewById<View>(R.id.tv_logout).performClick()
        confirm()
        assertTrue(mine.isFinishing)
        // A user_id of 0 means no user is stored any more.
        assertEquals(0, MainApp.getPreferencesUtil().user.user_id)
    }

    @Test
    fun workerMinePageSwitchesAssigningBindsWeChatAndLogsOut() {
        TestSupport.loginAs(2)
        val token = MineSupport.token()
        val mine = MineSupport.openMine(WorkerMineActivity::class.java)
        val assign = mine.findViewById<CheckBox>(R.id.cb_assign)
        waitFor("the worker's profile") { text(mine, R.id.tv_tag) == "维修技师" }
        // A worker who has just logged in starts with assigning switched off.
        assertFalse(assign.isChecked)

        assign.performClick()
        waitFor("assigning switched on") { assign.isChecked }
        // Switching assigning on is saved on the server as issend "1".
        assertEquals("1", MineSupport.me(token).get("issend").asString)

        mine.findViewById<View>(R.id.tv_wechat).performClick()
        // WeChat's answer to the auth request, as WXEntryActivity passes it on
        EventBus.getDefault().post(WeChatLoginEvent(true, "code-$token", "worker_bind"))
        // After binding, the unbind view becomes visible.
        waitFor("WeChat bound") { mine.findViewById<View>(R.id.tv_wechat_nobind).visibility == View.VISIBLE }
        assertTrue(MineSupport.me(token).get("openid").asString.isNotEmpty())

        mine.findViewById<View>(R.id.tv_wechat_nobind).performClick()
        confirm()
        waitFor("WeChat unbound") { MineSupport.me(token).get("openid").asString.isEmpty() }

        mine.findViewById<View>(R.id.tv_logout).performClick()
        confirm()
        waitFor("log-out") { mine.isFinishing }
        val me = MineSupport.me(token)
        // Logging out also resets issend and isreceive to "0" on the server.
        assertEquals("0", me.get("issend").asString)
        assertEquals("0", me.get("isreceive").asString)
        assertEquals(0, MainApp.getPreferencesUtil().user.user_id)
    }

    @Test
    fun otherUsersMinePageUploadsAvatarBindsWeChatAndLogsOut() {
        TestSupport.loginAs(3)
        val token = MineSupport.token()
        val mine = MineSupport.openMine(OtherMineActivity::class.java)
        waitFor("the profile") { text(mine, R.id.tv_state) == "未认证" }
        assertEquals("暂未设置", text(mine, R.id.tv_name))

        // Storage is granted before the avatar tap so that the picker request answerPicker expects
        // is actually started.
        MineSupport.grantStorage()
        mine.findViewById<View>(R.id.iv_avatar).performClick()
        MineSupport.answerPicker(mine)
        waitFor("the avatar on the server") { MineSupport.me(token).get("avatar").asString.isNotEmpty() }

        mine.findViewById<View>(R.id.tv_wechat).performClick()
        // This is the same reply as in the worker test, but with the tag for the other-user
        // binding.
        EventBus.getDefault().post(WeChatLoginEvent(true, "code-$token", "other_bind"))
        waitFor("WeChat bound") { MineSupport.me(token).get("openid").asString.isNotEmpty() }

        mine.findViewById<View>(R.id.tv_logout).performClick()
        confirm()
        assertTrue(mine.isFinishing)
        assertEquals(0, MainApp.getPreferencesUtil().user.user_id)
    }
}
