/*
 * Robolectric tests of NewHomeActivity against the shared StubServer: which tiles each user type
 * sees and where their clicks lead, the server-fed news, banners, home picture and case tile, the
 * unread badge, the publish menu, alerts for assigned and pushed orders, and leaving by pressing
 * back twice. Orders and messages are created with direct Api calls as other users, and server
 * rows are set or read through ServerPeek before the screen is built. Checks of a started screen
 * drain earlier starts first, so the next intent read is the one the click caused.
 */
package com.pelnoro.account

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.convenientbanner.ConvenientBanner
import com.google.gson.Gson
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.boss.activity.BossHomeActivity
import com.pelnoro.boss.activity.BossMineActivity
import com.pelnoro.boss.activity.BossOrderActivity
import com.pelnoro.boss.bean.OrderDetailInfo
import com.pelnoro.common.activity.BossRankingActivity
import com.pelnoro.common.activity.CaseActivity
import com.pelnoro.common.activity.MessageRecordActivity
import com.pelnoro.common.activity.NewDownLoadActivity
import com.pelnoro.common.activity.NewPartsListActivity
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.common.activity.OtherMineActivity
import com.pelnoro.common.activity.PublishListActivity
import com.pelnoro.common.activity.WorkerRankingActivity
import com.pelnoro.common.bean.getPushOrder
import com.pelnoro.common.util.TextViewVerticalMore
import com.pelnoro.common.wxshare.PublishMoreDialog
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.recruitment.activity.RecruitmentHomeActivity
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import com.pelnoro.worker.activity.NewWorkerHomeActivity
import com.pelnoro.worker.activity.WorkerMineActivity
import com.pelnoro.worker.activity.WorkerOrderActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private lateinit var server: StubServer

    @Before
    fun setUp() {
        server = TestSupport.server()
        // Each test gets a new default EventBus, so home screens of earlier tests do not also
        // handle the pushed-order event posted below.
        Api.freshEventBus()
    }

    private fun home(): NewHomeActivity = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()

    /**
     * Draining first keeps screens started during setup from being read in place of the one this
     * click starts.
     */
    private fun clickOpens(activity: NewHomeActivity, id: Int, screen: Class<*>) {
        Api.drainStarts()
        activity.findViewById<View>(id).performClick()
        assertEquals(screen.name, Api.nextStarted()?.component?.className)
    }

    /** A boss's order published on the server (paid after the repair, so it is open at once). */
    private fun publishOrder(bossToken: String, address: String): String =
        Api.call("order/add", bossToken, mapOf("money" to "300", "address" to address, "equipment" to "2",
            "pay_before_after" to "2", "contacts" to "王经理", "c_phone" to "13900000000",
            "longitude" to "116.4", "latitude" to "39.9")).get("order_id").asString

    @Test
    fun tilesFollowTheUserTypeAndAGuestIsSentToLogIn() {
        val guest = home()
        assertEquals(View.GONE, guest.findViewById<View>(R.id.layout_order).visibility)
        // For a guest each of these five entries leads to the log-in screen, while the next five
        // open their screens without log-in.
        for (id in listOf(R.id.layout_boss, R.id.layout_worker, R.id.tv_mine, R.id.tv_publish, R.id.layout_message_num)) {
            clickOpens(guest, id, LoginActivity::class.java)
        }
        clickOpens(guest, R.id.layout_downLoad, NewDownLoadActivity::class.java)
        clickOpens(guest, R.id.layout_parts, NewPartsListActivity::class.java)
        clickOpens(guest, R.id.layout_message, PublishListActivity::class.java)
        clickOpens(guest, R.id.tv_fd_rank, BossRankingActivity::class.java)
        clickOpens(guest, R.id.tv_jd_rank, WorkerRankingActivity::class.java)

        TestSupport.loginAs(1)
        val boss = home()
        assertEquals(View.GONE, boss.findViewById<View>(R.id.layout_worker).visibility)
        clickOpens(boss, R.id.layout_boss, BossHomeActivity::class.java)
        clickOpens(boss, R.id.layout_order, BossOrderActivity::class.java)
        clickOpens(boss, R.id.tv_mine, BossMineActivity::class.java)
        clickOpens(boss, R.id.layout_message_num, MessageRecordActivity::class.java)
        clickOpens(boss, R.id.iv_recruitment, RecruitmentHomeActivity::class.java)

        TestSupport.loginAs(2)
        val worker = home()
        assertEquals(View.GONE, worker.findViewById<View>(R.id.layout_boss).visibility)
        clickOpens(worker, R.id.layout_worker, NewWorkerHomeActivity::class.java)
        clickOpens(worker, R.id.layout_order, WorkerOrderActivity::class.java)
        clickOpens(worker, R.id.tv_mine, WorkerMineActivity::class.java)
        // The worker's recruitment click is checked by its user_type extra, 2, rather than by the
        // screen's class.
        Api.drainStarts()
        worker.findViewById<View>(R.id.iv_recruitment).performClick()
        assertEquals(2, Api.nextStarted()!!.getIntExtra("user_type", 0))

        TestSupport.loginAs(3)
        val other = home()
        // An other-type user (3) sees none of the boss, worker and order tiles and gets its own
        // mine page.
        for (id in listOf(R.id.layout_boss, R.id.layout_worker, R.id.layout_order)) {
            assertEquals(View.GONE, other.findViewById<View>(id).visibility)
        }
        clickOpens(other, R.id.tv_mine, OtherMineActivity::class.java)
    }

    @Test
    fun newsBannersHomePictureAndCasesComeFromTheServer() {
        val base = "http://127.0.0.1:${server.port()}/website/uploads/"
        // Adds two type-1 rows, counted below as banners, and one type-3 row for the home picture.
        ServerPeek.put(server, "roll", "acct-banner-1", StubServer.Row().with("type", "1").with("img_url", base + "b1.png"))
        ServerPeek.put(server, "roll", "acct-banner-2", StubServer.Row().with("type", "1").with("img_url", base + "b2.png"))
        ServerPeek.put(server, "roll", "acct-home-pic", StubServer.Row().with("type", "3").with("img_url", base + "home.png"))
        // Counts every type-1 row in the table, not just the two added, since the server and its
        // rows last for the whole run.
        val banners = ServerPeek.table(server, "roll").values.count { it.s("type") == "1" }
        val boss = TestSupport.register(1)
        // The address ends with the last four digits of the boss's phone, so this order's news
        // item can be told apart in the dynamic list.
        publishOrder(Api.token(boss), "东城区新街口${boss.takeLast(4)}号")
        val news = Api.call("index/dynamic", "").getAsJsonArray("result").map { it.asString }
        assertTrue(news.any { it.contains(boss.takeLast(4)) })

        val h = home()
        val ticker = h.findViewById<TextViewVerticalMore>(R.id.tv_news)
        TestSupport.waitFor("news") { ticker.childCount == news.size }
        // The ticker must hold one text view per news item, in the server's order.
        assertEquals(news, (0 until ticker.childCount).map { (ticker.getChildAt(it) as TextView).text.toString() })
        // The pager is taken as the banner's first child; its adapter count must reach the number
        // of type-1 rows.
        val pager = h.findViewById<ConvenientBanner<*>>(R.id.convenientBanner).getChildAt(0) as ViewPager
        TestSupport.waitFor("banners") { pager.adapter?.count == banners }
        val pic = h.findViewById<ImageView>(R.id.iv_home_pic)
        // A tag on the picture view is taken as the sign that the home picture has been set.
        TestSupport.waitFor("home picture") { pic.tag != null }
        assertEquals(View.VISIBLE, h.findViewById<View>(R.id.iv_case).visibility)
        clickOpens(h, R.id.iv_case, CaseActivity::class.java)

        val settings = ServerPeek.table(server, "settings")["1"]!!
        // Turns switch_case off in the settings row so a new home hides the case tile; finally
        // turns it back on, since later tests share that row.
        settings["switch_case"] = "0"
        try {
            val h2 = home()
            // Waiting for the banner's adapter makes sure this home's server answers have arrived
            // before the tile is checked.
            TestSupport.waitFor("banners of the second start") {
                (h2.findViewById<ConvenientBanner<*>>(R.id.convenientBanner).getChildAt(0) as ViewPager).adapter != null
            }
            assertEquals(View.GONE, h2.findViewById<View>(R.id.iv_case).visibility)
        } finally {
            settings["switch_case"] = "1"
        }
    }

    @Test
    fun messageBadgeCountsUnreadMessages() {
        TestSupport.loginAs(1)
        val me = MainApp.getPreferencesUtil().user.user_id.toString()
        val other = TestSupport.register(2)
        // A new worker sends one message to the logged-in boss, a fresh account, so the badge
        // should read exactly 1.
        Api.call("message/add", Api.token(other), mapOf("accept_id" to me, "content" to "您好，吊篮什么时候修？"))
        val h = home()
        val badge = h.findViewById<TextView>(R.id.tv_message_num)
        TestSupport.waitFor("message badge") { badge.visibility == View.VISIBLE && badge.text == "1" }
    }

    @Test
    fun publishMenuOpensForALoggedInUser() {
        TestSupport.loginAs(3)
        val h = home()
        h.findViewById<View>(R.id.tv_publish).performClick()
        val menu = ShadowDialog.getLatestDialog()
        assertTrue(menu is PublishMoreDialog)
        assertTrue(menu.isShowing)
    }

    @Test
    fun assignedOrdersRaiseAnAlertForTheWorker() {
        val boss = TestSupport.register(1)
        TestSupport.loginAs(2)
        val worker = MainApp.getPreferencesUtil().user
        Api.call("user/editnick", worker.login_token, mapOf("nick_name" to "李师傅"))
        val bossToken = Api.token(boss)
        val order = publishOrder(bossToken, "朝阳区望京${boss.takeLast(4)}号")
        // The boss assigns the new order to the worker on the server before the worker's home
        // starts.
        assertTrue(Api.call("boss/send", bossToken, mapOf("order_id" to order, "accept_id" to worker.user_id.toString())).get("status").asBoolean)

        home()
        var alert: AlertDialog? = null
        TestSupport.waitFor("assigned-order alert") {
            // Searches every shown alert dialog, not only the latest, for the one whose message
            // reports one assigned order.
            alert = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .firstOrNull { shadowOf(it).message?.toString() == "您有1条被指派的订单，请及时处理！" }
            alert != null
        }
        Api.drainStarts()
        alert!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The button's click is delivered through the main looper, so it is idled before the
        // started screen is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WorkerOrderActivity::class.java.name, Api.nextStarted()?.component?.className)
    }

    @Test
    fun pushedOrderShowsItsDialogAndOpensTheOrder() {
        val boss = TestSupport.register(1)
        val bossToken = Api.token(boss)
        val address = "海淀区中关村${boss.takeLast(4)}号"
        val order = publishOrder(bossToken, address)
        // Reads the order's detail as the boss and turns it into the object the push event
        // carries.
        val info = Gson().fromJson(Api.call("order/detail", bossToken, mapOf("order_id" to order)).get("result"), OrderDetailInfo::class.java)
        TestSupport.loginAs(2)
        home()
        EventBus.getDefault().post(getPushOrder(info))
        // The dialog is read right after post with no looper run, so the home must show it while
        // handling the event.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("工地地址：$address", dialog.findViewById<TextView>(R.id.tv_name).text.toString())
        Api.drainStarts()
        dialog.findViewById<View>(R.id.btn_detail).performClick()
        val detail = Api.nextStarted()!!
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        // The detail button opens OrderDetailActivity with this order's id and closes the dialog.
        assertEquals(order, detail.getStringExtra("order_id"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backTwiceLeaves() {
        val h = home()
        // Two back releases in a row: the first only warns with a toast, the second finishes the
        // home.
        h.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(h.isFinishing)
        h.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(h.isFinishing)
    }
}
