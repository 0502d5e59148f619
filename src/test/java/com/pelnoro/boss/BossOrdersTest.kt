/*
 * Drives the boss's order screens against the stub server. The tests cover the status tabs and
 * pushes, assigning a chosen worker, raising the price and cancelling, paying or refusing an added
 * cost, confirming a repair, the worker on the map with site media, and the older order list. Each
 * test puts an order into the state its screen needs by posting to the API as the boss and as
 * workers made by BossSteps, then opens the screen and clicks through it. Results are checked on
 * screen and in the server's records through order, BossSteps.myLastOrder and BossSteps.me. A
 * fresh ordersScreen is built whenever API calls have changed an order, because an open list is
 * not relied on to reload.
 */
package com.pelnoro.boss

import android.content.DialogInterface
import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.TestSupport.waitFor
import com.pelnoro.boss.BossSteps.follow
import com.pelnoro.boss.activity.AssignListActivity
import com.pelnoro.boss.activity.BossOrderActivity
import com.pelnoro.boss.activity.BossPublishPayActivity
import com.pelnoro.boss.activity.BossPublishResultActivity
import com.pelnoro.boss.activity.WorkerLocalActivity
import com.pelnoro.boss.fragment.BossOrderFragment
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.common.push.MyReceiver
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.home.activity.PicInfoActivity
import com.pelnoro.home.activity.VideoInfoActivity
import org.junit.Assert.assertEquals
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

/** Jobs 5-8: the boss's orders by status, assigning, added money and costs, finishing, cancelling, the worker's place. */
@RunWith(RobolectricTestRunner::class)
class BossOrdersTest {
    /**
     * Read from the stored user after loginAs in boss(); every post made as the boss uses it.
     */
    private lateinit var bossToken: String

    @Before
    fun boss() {
        TestSupport.server()
        // a screen of the test before may still have a delayed request out (BossOrderActivity
        // asks for its counts 500 ms after onStart): let it come back before logging in
        TestSupport.settle(700)
        TestSupport.loginAs(1)
        bossToken = MainApp.getPreferencesUtil().user.login_token
        BossSteps.setLocation(36.6512, 117.1201)
    }

    /** An order of this boss, published on the server (the publishing screens have their own tests). */
    private fun publish(payLater: Boolean, money: String = "200"): String {
        // payLater maps to pay_before_after "2", otherwise "1". The money goes as text and comes
        // back from the server with two decimals, so "200" later reads "220.00" after a raise of
        // 20.
        TestSupport.post("order/add", mapOf("token" to bossToken, "equipment" to "2", "money" to money,
            "contacts" to "王工", "c_phone" to "13900000011", "a_phone" to "13900000012", "detail" to "安全锁失灵",
            "address" to "槐荫区工地", "longitude" to "116.98", "latitude" to "36.65", "pay_before_after" to if (payLater) "2" else "1"))
        return BossSteps.myLastOrder().s("order_id")
    }

    /**
     * Posts under the given token and fails with the reply as the message unless it holds a true
     * status; the tests call it only with worker tokens.
     */
    private fun worker(token: String, path: String, vararg params: Pair<String, String>) {
        val answer = TestSupport.post(path, mapOf("token" to token) + params)
        assertTrue(answer, answer.contains("\"status\":true"))
    }

    /**
     * The server's record of the order; a missing id fails the test through the !! operator.
     */
    private fun order(id: String) = BossSteps.orders()[id]!!

    /**
     * Each call builds a new home activity and clicks the order tile, so the returned list
     * reflects the current server state.
     */
    private fun ordersScreen(): BossOrderActivity {
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.layout_order).performClick()
        return follow(home, BossOrderActivity::class.java)
    }

    /** The row of [orderId] in the list of tab [tab], once the list has it. */
    private fun row(screen: BossOrderActivity, tab: Int, orderId: String): View {
        // The lambda returns only a Boolean for waitFor, so the matched row is kept here. The
        // lambda gives false while the tab's fragment has no view yet. Without a window nothing is
        // measured or laid out, so the RecyclerView is sized at 1080 wide and up to 20000 tall and
        // then laid out, which makes it create its rows. The row whose tv_order_id text carries
        // this order id is the match.
        var found: View? = null
        val find = {
            val page = (screen.fragments[tab] as BossOrderFragment).view
            val rv = page?.findViewById<RecyclerView>(R.id.recyclerView)
            rv?.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            rv?.layout(0, 0, 1080, rv.measuredHeight)
            found = if (rv == null) null else (0 until rv.childCount).map { rv.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_order_id)?.text?.toString() == "订单号：$orderId" }
            found != null
        }
        waitFor("order $orderId in tab $tab") { find() }
        find() // the list may have been bound again while the last answers came back
        // Set by the find() just before, which waitFor has already seen succeed.
        return found!!
    }

    private fun confirm(button: Int) = BossSteps.confirm(button)

    @Test
    fun ordersAreListedByStatusFromTheHomeTileAndFromPushes() {
        // One order that pays later and one that pays first; the test expects the second in tab 0
        // marked unpaid and the first in tab 1.
        val waiting = publish(payLater = true)
        val unpaid = publish(payLater = false)
        val screen = ordersScreen()
        row(screen, 1, waiting)
        row(screen, 0, unpaid)
        assertEquals("付款状态：未付款", row(screen, 0, unpaid).findViewById<TextView>(R.id.tv_pay_state).text.toString())
        // The TabLayout's first child is the strip of tab views, and child 1 of tab 1 is read as
        // its count badge, which must read 1 for the one waiting order.
        val tabs = screen.findViewById<android.view.ViewGroup>(R.id.tabLayout).getChildAt(0) as android.view.ViewGroup
        val badge = (tabs.getChildAt(1) as android.view.ViewGroup).getChildAt(1) as TextView
        waitFor("the count of orders waiting for a worker") { badge.visibility == View.VISIBLE && badge.text.toString() == "1" }

        val (_, token) = BossSteps.worker()
        worker(token, "worker/accept", "order_id" to waiting)
        // Simulates the user opening a push with type 1 by calling MyReceiver directly, after a
        // worker has accepted the order.
        JPushInterface.ACTION_NOTIFICATION_OPENED.let { action ->
            MyReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent(action)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1}"))
        }
        // The receiver starts BossOrderActivity with state 2, and a screen built from that intent
        // shows the accepted order in tab 2 with its address layout visible.
        val pushed = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BossOrderActivity::class.java.name, pushed.component!!.className)
        assertEquals(2, pushed.getIntExtra("state", 0))
        val accepted = Robolectric.buildActivity(BossOrderActivity::class.java, pushed).setup().get()
        assertTrue(row(accepted, 2, waiting).findViewById<View>(R.id.layout_address).visibility == View.VISIBLE)
    }

    @Test
    fun assignAnOrderToAChosenWorkerThenPay() {
        val (phone, _) = BossSteps.worker()
        // Two workers are put into the boss's book with different names so the search box can tell
        // them apart.
        TestSupport.post("address/add", mapOf("token" to bossToken, "phone" to phone, "name" to "赵师傅", "finish_num" to "3", "avatar" to ""))
        TestSupport.post("address/add", mapOf("token" to bossToken, "phone" to BossSteps.worker().first, "name" to "周师傅", "finish_num" to "1", "avatar" to ""))
        // No order is published beforehand; the detail screen is opened from an intent carrying
        // the fields, so the order read by myLastOrder at the end comes from this flow.
        val intent = Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity::class.java)
            .putExtra("equipment", "2").putExtra("money", "240").putExtra("contacts", "王工").putExtra("c_phone", "13900000011")
            .putExtra("a_phone", "13900000012").putExtra("address", "天桥区工地").putExtra("info", "电机异响")
            .putExtra("pay_before_after", "1").putExtra("longitude", "117.0").putExtra("latitude", "36.68").putExtra("type", 1)
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, intent).setup().get()
        detail.findViewById<View>(R.id.btn_assign).performClick()
        waitFor("the worker list") { shadowOf(detail).peekNextStartedActivity() != null }
        val assign = follow(detail, AssignListActivity::class.java)
        val rv = assign.findViewById<RecyclerView>(R.id.recyclerView)
        // Lays the list out at 1080 wide and up to 5000 tall and returns how many rows it bound,
        // so the count follows the adapter's current data.
        val shown = {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST))
            rv.layout(0, 0, 1080, rv.measuredHeight)
            rv.childCount
        }
        waitFor("the boss's workers") { shown() == 2 }
        // the search box narrows the list to the workers whose name holds the text
        assign.findViewById<EditText>(R.id.et_find).setText("赵")
        waitFor("the searched worker") { shown() == 1 }
        assertEquals("赵师傅", rv.getChildAt(0).findViewById<TextView>(R.id.tv_name).text.toString())
        // Assigning finishes the worker list and starts the pay screen, where the total shows the
        // intent's "240" as 240.0.
        rv.getChildAt(0).findViewById<View>(R.id.btn_assign).performClick()
        waitFor("assigned") { assign.isFinishing }
        val pay = follow(assign, BossPublishPayActivity::class.java)
        assertEquals("240.0", pay.findViewById<TextView>(R.id.order_total_money).text.toString())
        val order = BossSteps.myLastOrder()
        // The assigned worker is the one found by the search, and the order is flagged with
        // is_assign "1".
        assertEquals(BossSteps.userId(phone), order.s("worker_id"))
        assertEquals("1", order.s("is_assign"))
    }

    @Test
    fun addMoneyToAnUnpaidOrderAndCancelAnother() {
        val raised = publish(payLater = true, money = "200")
        // A second pay-later order with different money gives a separate row in tab 1 to cancel.
        val cancelled = publish(payLater = true, money = "210")
        val screen = ordersScreen()
        row(screen, 1, raised).findViewById<View>(R.id.tv_add_money).performClick()
        TestSupport.waitFor("the add-money dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_submit) != null }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        // Submitting before any raise gives a toast and leaves the order as it was.
        assertEquals("请添加价格", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.btn_add).performClick()
        // Two presses of add take the new money from 200 to 220.0, 10 for each press.
        dialog.findViewById<View>(R.id.btn_add).performClick()
        assertEquals("220.0", dialog.findViewById<TextView>(R.id.tv_new_money).text.toString())
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        // The server then stores order_money 220.00 and add_money 20.00, the difference from 200.
        waitFor("the raise") { order(raised).s("order_money") == "220.00" }
        assertEquals("20.00", order(raised).s("add_money"))

        row(screen, 1, cancelled).findViewById<View>(R.id.tv_cancel).performClick()
        // The cancel is confirmed with the negative button of the dialog, after which is_cancel
        // must be "1" and order_status "6".
        confirm(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the cancel") { order(cancelled).s("is_cancel") == "1" }
        assertEquals("6", order(cancelled).s("order_status"))
        val tabs = screen.findViewById<android.view.ViewGroup>(R.id.tabLayout).getChildAt(0) as android.view.ViewGroup
        // Clicking tab view 6 selects that page before row looks for the cancelled order there.
        tabs.getChildAt(6).performClick()
        assertEquals("已取消", row(screen, 6, cancelled).findViewById<TextView>(R.id.tv_order_state).text.toString())
    }

    @Test
    fun payForAnAddedCostOrRefuseIt() {
        val id = publish(payLater = true, money = "200")
        val (_, token) = BossSteps.worker()
        worker(token, "worker/accept", "order_id" to id)
        // The worker adds one cost of 50, and the boss balance is set to 100.00 so paying from it
        // leaves 50.00.
        worker(token, "worker/addprice", "order_id" to id, "arr" to "[{\"type\":\"1\",\"price\":\"50\",\"content\":\"更换钢丝绳\"}]")
        BossSteps.me().put("amount", "100.00")
        val screen = ordersScreen()
        // The tab 3 row holds a nested list of added costs; its first item is the cost of 50.
        val costs = row(screen, 3, id).findViewById<RecyclerView>(R.id.mRecyclerView)
        assertEquals("50.00", costs.getChildAt(0).findViewById<TextView>(R.id.tv_add_total).text.toString())
        costs.getChildAt(0).findViewById<View>(R.id.btn_money_confirm).performClick()
        val pay = follow(screen, BossPublishPayActivity::class.java)
        waitFor("the balance") { pay.findViewById<TextView>(R.id.tv_balance).text.contains("¥") }
        // Clicks cash_pay_button, then pay_money_button, then confirms, and the pay screen moves
        // on to the result screen.
        pay.findViewById<View>(R.id.cash_pay_button).performClick()
        pay.findViewById<View>(R.id.pay_money_button).performClick()
        confirm(DialogInterface.BUTTON_POSITIVE)
        val result = follow(pay, BossPublishResultActivity::class.java)
        waitFor("paid") { result.findViewById<TextView>(R.id.order_result_txt).text.toString() == "支付成功" }
        // After the payment, after_add_price is 50.00, order_status is 2 and the balance is 100.00
        // - 50.00 = 50.00.
        assertEquals("50.00", order(id).s("after_add_price"))
        assertEquals("2", order(id).s("order_status"))
        assertEquals("50.00", BossSteps.me().s("amount"))

        // A second cost of 80 lands at index 1 of the new screen's cost list, after the paid one;
        // refusing it keeps order_status 2 and sets that part's parts_status to 2.
        worker(token, "worker/addprice", "order_id" to id, "arr" to "[{\"type\":\"2\",\"price\":\"80\",\"content\":\"更换电机\"}]")
        val again = ordersScreen()
        val second = row(again, 3, id).findViewById<RecyclerView>(R.id.mRecyclerView)
        second.getChildAt(1).findViewById<View>(R.id.btn_money_cancel).performClick()
        confirm(DialogInterface.BUTTON_POSITIVE)
        waitFor("refused") { order(id).s("order_status") == "2" }
        @Suppress("UNCHECKED_CAST")
        assertEquals("2", (order(id)["parts"] as List<Map<String, Any>>)[1]["parts_status"])
    }

    @Test
    fun confirmTheRepairNotFinishedThenFinished() {
        val id = publish(payLater = true, money = "300")
        val (phone, token) = BossSteps.worker()
        worker(token, "worker/accept", "order_id" to id)
        BossSteps.me().put("amount", "300.00")
        // The full 300 is paid from a balance of 300.00, and the worker's two reports then put the
        // order in tab 5.
        TestSupport.post("order/payment", mapOf("token" to bossToken, "order_id" to id, "money" to "300", "type" to "1"))
        worker(token, "worker/norepair", "order_id" to id, "type" to "2", "problem" to "现场查看", "image" to "", "video" to "")
        worker(token, "worker/recomplete", "order_id" to id, "reproblem" to "已修好", "image" to "", "video" to "")
        val screen = ordersScreen()
        // Refusing the finished repair sends the order back to status 4; the worker completes it
        // again and a new screen is built to find it in tab 5.
        row(screen, 5, id).findViewById<View>(R.id.tv_confirm_cancel).performClick()
        confirm(DialogInterface.BUTTON_POSITIVE)
        waitFor("back to repairing") { order(id).s("order_status") == "4" }

        worker(token, "worker/recomplete", "order_id" to id, "reproblem" to "再次修好", "image" to "", "video" to "")
        val again = ordersScreen()
        row(again, 5, id).findViewById<View>(R.id.tv_confirm_finish).performClick()
        confirm(DialogInterface.BUTTON_POSITIVE)
        // Finishing also gives status 6, and is_cancel 0 is what tells it apart from the cancelled
        // order in the other test; the worker's server amount must then be above zero.
        waitFor("finished") { order(id).s("order_status") == "6" }
        assertEquals("0", order(id).s("is_cancel"))
        assertTrue(BossSteps.users()[BossSteps.userId(phone)]!!.d("amount") > 0)
    }

    @Test
    fun seeTheWorkerOnTheMapCallThemAndSeeTheSitePhotos() {
        val id = publish(payLater = true)
        val (phone, token) = BossSteps.worker()
        worker(token, "worker/accept", "order_id" to id)
        // Posts a position for the worker so the map screen has a place to show.
        worker(token, "worker/index", "latitude" to "36.66", "longitude" to "117.00", "sort" to "1")
        val screen = ordersScreen()
        row(screen, 2, id).findViewById<View>(R.id.tv_order_name).performClick()
        val local = follow(screen, WorkerLocalActivity::class.java)
        val map = local.findViewById<View>(R.id.mapView)
        // The Baidu map counts as ready once its my-location layer is enabled.
        waitFor("the worker's place") { (map as com.baidu.mapapi.map.MapView).map.isMyLocationEnabled }
        // A tap at the centre of the map view, made of a down and an up 50 ms apart at the same
        // point, is expected to open a card dialog with a call button.
        val x = map.width / 2f
        val y = map.height / 2f
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        val card = ShadowDialog.getLatestDialog()
        card.findViewById<View>(R.id.btn_call).performClick()
        val dial = shadowOf(local).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:$phone", dial.data.toString())

        // Both URLs point to the loopback address and are sent as JSON arrays; after this report
        // the order shows in tab 4, with pictures and videos in separate lists.
        val pic = "http://127.0.0.1/website/uploads/site1.png"
        val video = "http://127.0.0.1/website/uploads/site1.mp4"
        worker(token, "worker/norepair", "order_id" to id, "type" to "2", "problem" to "钢丝绳磨损", "image" to "[\"$pic\"]", "video" to "[\"$video\"]")
        val repairing = ordersScreen()
        val r = row(repairing, 4, id)
        r.findViewById<RecyclerView>(R.id.pRecyclerView).getChildAt(0).performClick()
        // Tapping the first picture opens PicInfoActivity with the URL as its "data" extra, and
        // the first video does the same for VideoInfoActivity.
        assertEquals(pic, follow(repairing, PicInfoActivity::class.java).intent.getStringExtra("data"))
        r.findViewById<RecyclerView>(R.id.vRecyclerView).getChildAt(0).performClick()
        assertEquals(video, follow(repairing, VideoInfoActivity::class.java).intent.getStringExtra("data"))
    }

    @Test
    fun theOlderOrderListOpensTheOlderDetail() {
        val id = publish(payLater = true, money = "230")
        val list = Robolectric.buildActivity(com.pelnoro.boss.activity.BossOrderListActivity::class.java).setup().get()
        val lv = list.findViewById<android.widget.ListView>(R.id.order_list_view)
        waitFor("the older list") { lv.adapter.count > 0 }
        // The older list is a ListView; the order's position is found by matching the OrderBean's
        // order_id with the published id.
        val pos = (0 until lv.adapter.count).first { (lv.adapter.getItem(it) as com.pelnoro.boss.bean.OrderBean).order_id.toString() == id }
        // A null view is enough for performItemClick here, and the detail intent it starts is used
        // to build BossOrderDetailActivity.
        lv.performItemClick(null, pos, 0)
        val open = shadowOf(list).nextStartedActivity
        val detail = Robolectric.buildActivity(com.pelnoro.boss.activity.BossOrderDetailActivity::class.java, open).setup().get()
        waitFor("the older detail") { detail.findViewById<TextView>(R.id.order_detail_address_txt).text.toString() == "槐荫区工地" }
        assertEquals(id, detail.findViewById<TextView>(R.id.order_detail_id_txt).text.toString())
    }
}
