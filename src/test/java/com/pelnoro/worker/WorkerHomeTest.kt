/*
 * Robolectric tests for the worker home screen, its nearby-order list and the order detail screen,
 * run against the stub server that TestSupport provides. Each test logs in, seeds users and orders
 * through WorkerFlow and direct server posts, then builds the activity. Replies arrive
 * asynchronously, so every check of a view, dialog, toast or server row waits first with
 * TestSupport.waitFor. Taps move between screens by started intents, and the companion's
 * waitForStart reads them from the queue. The tone tests read Voice_Utils' private media player by
 * reflection.
 */
package com.pelnoro.worker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.common.util.TextViewVerticalMore
import com.pelnoro.common.util.Voice_Utils
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.worker.activity.NewWorkerHomeActivity
import com.pelnoro.worker.activity.WorkerInfoActivity
import com.pelnoro.worker.activity.WorkerOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WorkerHomeTest {
    @Before
    fun setUp() {
        // Called at the start of every test, before any login or post, so that all later
        // TestSupport calls in the test reach the stub server.
        TestSupport.server()
        // ShadowMediaPlayer needs media info for each data source it is asked to prepare. This
        // provider answers every source with a default MediaInfo, so any raw tone the home plays
        // can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /**
     * Looks up the logged-in worker's record on the stub, using the id WorkerFlow reports for the
     * current login.
     */
    private fun me() = WorkerFlow.user(WorkerFlow.myId())

    /**
     * Reads the private mediaPlayer field of the Voice_Utils singleton, so the test can check
     * which raw resource was last loaded and its shadow state. A tone must have been played before
     * this is called, because the cast needs a player in the field.
     */
    private fun tone(): MediaPlayer = Voice_Utils::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(Voice_Utils.getInstance()) as MediaPlayer

    /** The launcher's worker tile, as a logged-in worker taps it. */
    private fun openHomeFromLauncher(): NewWorkerHomeActivity {
        // Goes through the launcher, as a worker does. It taps the worker tile and checks that the
        // started intent targets NewWorkerHomeActivity. It then builds the home from that same
        // intent, so any extras the launcher added reach it.
        val launcher = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        launcher.findViewById<View>(R.id.layout_worker).performClick()
        val next = shadowOf(launcher).nextStartedActivity
        assertEquals(NewWorkerHomeActivity::class.java.name, next.component!!.className)
        return Robolectric.buildActivity(NewWorkerHomeActivity::class.java, next).setup().get()
    }

    /**
     * Robolectric keeps only the most recent AlertDialog, so tests call this again after each tap
     * that opens a new one.
     */
    private fun latestAlert(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    @Test
    fun receivingOrdersSwitchesOnAndOffWithItsPrompt() {
        TestSupport.loginAs(2)
        // Without this step the receive button opens the identity-check alert instead, as
        // takingOrdersNeedsTheIdentityCheckAndAFreeOrder shows.
        WorkerFlow.verify()
        val home = openHomeFromLauncher()
        val button = home.findViewById<Button>(R.id.btn_get_order)
        // is_check is set once the identity reply arrives. Reading the label before that would
        // check the state before it is loaded.
        TestSupport.waitFor("the receive state") { home.is_check == "1" }
        assertEquals("开始听单", button.text.toString())

        // Turning receiving on needs no confirmation. Only turning it off, below, opens a dialog.
        button.performClick()
        TestSupport.waitFor("receiving on") { button.text.toString() == "暂停听单" }
        assertEquals("1", me().s("isreceive"))
        assertEquals(R.raw.worker_start_get_order, shadowOf(tone()).sourceResId)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(tone()).state)

        button.performClick()
        // On this dialog the confirming choice is the negative button.
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick() // 确定
        TestSupport.waitFor("receiving off") { button.text.toString() == "开始听单" }
        assertEquals("0", me().s("isreceive"))
        assertEquals(R.raw.worker_stop_get_order, shadowOf(tone()).sourceResId)
        assertEquals("已停止听单", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun homeShowsTheNewsAndAlertsAboutAssignedOrders() {
        TestSupport.loginAs(2)
        val boss = WorkerFlow.bossToken()
        val id = WorkerFlow.order(boss, 30.1, 120.1)
        // The boss assigns the order to this worker before the home opens, so the home's first
        // load finds exactly one assigned order.
        TestSupport.post("boss/send", mapOf("token" to boss, "order_id" to id, "accept_id" to WorkerFlow.myId()))

        val home = Robolectric.buildActivity(NewWorkerHomeActivity::class.java).setup().get()
        TestSupport.waitFor("the assigned-order alert") {
            // There may be no dialog yet, or another one may be showing, so the wait matches on
            // the message text rather than on any dialog appearing.
            ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message.toString().contains("被指派的订单") } == true
        }
        assertEquals("您有1条被指派的订单，请及时处理！", shadowOf(latestAlert()).message.toString())
        val news = home.findViewById<TextViewVerticalMore>(R.id.tv_news)
        TestSupport.waitFor("the news") { news.childCount > 0 }
        // WorkerFlow.order names the site after the latitude (42.01 gives 工地42.01 in the detail
        // test). This line therefore refers to the order created above.
        assertTrue((0 until news.childCount).any { (news.getChildAt(it) as TextView).text.contains("工地30.1 的订单已被接单") })

        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick() // 查看
        waitForStart(home, WorkerOrderActivity::class.java)
    }

    @Test
    fun nearbyOrdersAreListedSortedAndFiltered() {
        TestSupport.loginAs(2)
        val boss = WorkerFlow.bossToken()
        // Two orders at different distances and types: near is 0.01° from the worker's place on
        // each axis, far is 0.5°, and far is created second.
        val near = WorkerFlow.order(boss, 40.01, 100.01, type = 2)
        val far = WorkerFlow.order(boss, 40.5, 100.5, type = 1)
        WorkerFlow.place(40.0, 100.0)
        val home = Robolectric.buildActivity(NewWorkerHomeActivity::class.java).setup().get()
        // The list is read again on each call, because the activity replaces orderList as replies
        // and filters arrive.
        val ids = { home.orderList.map { it.order_id } }

        // newest first at the start
        TestSupport.waitFor("the open orders around") { ids().take(2) == listOf(far, near) }
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        // Index 1 under newest-first is the near order. Its 0.01° lat/lng offset at latitude 40 is
        // about 1.11 km north and 0.85 km east, about 1.4 km in all.
        val first = WorkerFlow.row(list, 1)
        assertEquals("距您：1.4千米", first.findViewById<TextView>(R.id.tv_distance).text.toString())
        assertEquals("预约调试", first.findViewById<TextView>(R.id.tv_type).text.toString())
        TestSupport.waitFor("the countdown") { first.findViewById<Button>(R.id.btn_get_order).text.startsWith("抢单(") }

        home.findViewById<View>(R.id.rb_distance).performClick()
        TestSupport.waitFor("nearest first") { ids().take(2) == listOf(near, far) }

        home.findViewById<View>(R.id.tv_type).performClick()
        // The type filter opens a popup (mCirclePop). Choosing its repair entry leaves only type
        // "1" orders, so far stays and near (type 2) goes.
        home.mCirclePop.getContentView().findViewById<View>(R.id.tv_repair).performClick()
        TestSupport.waitFor("only repairs") { far in ids() && near !in ids() }
        assertTrue(home.orderList.all { it.type == "1" })
    }

    @Test
    fun aRowScrolledOntoAnOrderWhoseTimeIsUpKeepsNoEarlierCountdown() {
        TestSupport.loginAs(2)
        val boss = WorkerFlow.bossToken()
        val over = WorkerFlow.order(boss, 43.01, 103.01)
        // Setting add_ts an hour back makes this order's grab countdown already expired when the
        // list loads.
        WorkerFlow.orders()[over]!!.put("add_ts", System.currentTimeMillis() / 1000 - 3600) // its countdown is over
        // These five are newer, so newest-first lists them above the expired order, and their rows
        // start countdowns.
        repeat(5) { WorkerFlow.order(boss, 43.02, 103.02) } // listed above it, counting down
        WorkerFlow.place(43.0, 103.0)
        val home = Robolectric.buildActivity(NewWorkerHomeActivity::class.java).setup().get()
        TestSupport.waitFor("the orders") { home.orderList.any { it.order_id == over } }
        val list = home.findViewById<RecyclerView>(R.id.recyclerView)
        val rowHeight = WorkerFlow.row(list, 0).height
        // a list one row high: scrolling down rebinds the rows that scrolled away
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, rowHeight)
        val position = home.orderList.indexOfFirst { it.order_id == over }
        // Scrolls half a row at a time until the expired order's position has a bound holder.
        while (list.findViewHolderForAdapterPosition(position) == null) list.scrollBy(0, rowHeight / 2)
        val button = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<Button>(R.id.btn_get_order)
        // Lets two seconds of main-looper time pass, so any countdown left running on the reused
        // holder would tick and rewrite the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("抢单", button.text.toString())
    }

    @Test
    fun acceptingAnOrderFromTheListLandsOnMyOrders() {
        TestSupport.loginAs(2)
        WorkerFlow.verify()
        val id = WorkerFlow.order(WorkerFlow.bossToken(), 41.01, 101.01)
        WorkerFlow.place(41.0, 101.0)
        val home = Robolectric.buildActivity(NewWorkerHomeActivity::class.java).setup().get()
        TestSupport.waitFor("the order listed") { home.orderList.firstOrNull()?.order_id == id }
        TestSupport.waitFor("the identity state") { home.is_check == "1" }

        WorkerFlow.row(home.findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.btn_get_order).performClick()
        // WorkerFlow.order's default is a pay-later order, so grabbing it first shows the unpaid
        // notice. Continuing past the notice still accepts the order.
        assertTrue(shadowOf(latestAlert()).message.startsWith("此订单尚未支付")) // a pay-later order
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick() // 好的，我知道了

        TestSupport.waitFor("the accept") { WorkerFlow.orders()[id]!!.s("worker_id") == WorkerFlow.myId() }
        assertEquals("2", WorkerFlow.orders()[id]!!.s("order_status"))
        waitForStart(home, WorkerOrderActivity::class.java)
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun orderDetailShowsTheOrderAndAcceptsIt() {
        TestSupport.loginAs(2)
        WorkerFlow.verify()
        val id = WorkerFlow.order(WorkerFlow.bossToken(), 42.01, 102.01)
        // Extras as the app passes them to the detail screen: type 3 plus the order id.
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java,
            Intent().putExtra("type", 3).putExtra("order_id", id)).setup().get()
        val text = { v: Int -> detail.findViewById<TextView>(v).text.toString() }
        TestSupport.waitFor("the order") { text(R.id.tv_order_id) == id }
        assertEquals("工地42.01", text(R.id.tv_address))
        assertEquals("234.0元", text(R.id.tv_money)) // the worker's share of 300
        assertEquals("2", text(R.id.tv_equipment_num))
        assertEquals("后付款", text(R.id.tv_pay_type))

        // Submitting asks for confirmation. The negative button confirms, and on success the
        // detail screen finishes and opens my orders.
        detail.findViewById<View>(R.id.btn_submit).performClick()
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestSupport.waitFor("the accept") { detail.isFinishing }
        assertEquals(WorkerFlow.myId(), WorkerFlow.orders()[id]!!.s("worker_id"))
        waitForStart(detail, WorkerOrderActivity::class.java)
    }

    @Test
    fun takingOrdersNeedsTheIdentityCheckAndAFreeOrder() {
        TestSupport.loginAs(2)
        val home = Robolectric.buildActivity(NewWorkerHomeActivity::class.java).setup().get()
        TestSupport.waitFor("the identity state") { home.findViewById<Button>(R.id.btn_get_order).text.toString() == "开始听单" }
        home.findViewById<View>(R.id.btn_get_order).performClick()
        // No WorkerFlow.verify in this part, so the first tap shows the identity alert, and
        // receiving stays off on the server.
        assertEquals("您的账号暂未实名认证，无法接单。是否前往认证？", shadowOf(latestAlert()).message.toString())
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick() // 去认证
        waitForStart(home, WorkerInfoActivity::class.java)
        assertEquals("0", me().s("isreceive"))

        // an order another worker took first
        WorkerFlow.verify()
        val id = WorkerFlow.order(WorkerFlow.bossToken(), 43.01, 103.01)
        // A second worker, registered with the same login kind, with a name and identity images.
        // It accepts the order before this worker tries.
        val other = WorkerFlow.tokenOf(TestSupport.register(2))
        TestSupport.post("user/edituser", mapOf("token" to other, "true_name" to "张师傅"))
        TestSupport.post("user/identity", mapOf("token" to other, "identity_zheng" to "/z.jpg", "identity_fan" to "/f.jpg"))
        TestSupport.post("worker/accept", mapOf("token" to other, "order_id" to id))
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java,
            Intent().putExtra("type", 3).putExtra("order_id", id)).setup().get()
        TestSupport.waitFor("the order") { detail.findViewById<TextView>(R.id.tv_order_id).text.toString() == id }
        detail.findViewById<View>(R.id.btn_submit).performClick()
        latestAlert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestSupport.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "该订单已被接单" }
        // A refused accept leaves the detail screen open.
        assertFalse(detail.isFinishing)
    }

    companion object {
        /** Waits until [activity] has started [cls] (skipping other starts). */
        fun waitForStart(activity: Activity, cls: Class<*>): Intent {
            var found: Intent? = null
            TestSupport.waitFor("${cls.simpleName} started") {
                while (found == null) {
                    val next = shadowOf(activity).nextStartedActivity ?: break
                    if (next.component?.className == cls.name) found = next
                }
                found != null
            }
            return found!!
        }
    }
}
