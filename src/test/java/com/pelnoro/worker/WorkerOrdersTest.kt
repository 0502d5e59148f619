/*
 * Robolectric tests for the worker's own orders: listing by tab, reminding the boss to pay,
 * cancelling, the payment gate, field feedback and repair records, extra costs, declaring an order
 * unrepairable, finishing from the order dialog, and GPS reports seen on the boss's map. setUp
 * logs in a verified worker, and acceptedOrder seeds accepted orders through server endpoints.
 * myOrders opens the list on one tab and waits for both its rows and its tab counts. Screen
 * changes are followed through WorkerHomeTest.waitForStart plus a rebuild from the started intent.
 * File pickers are answered with pick. Results are checked on the stub server's order rows.
 */
package com.pelnoro.worker

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.baidu.mapapi.map.MapView
import com.google.gson.Gson
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.boss.activity.WorkerLocalActivity
import com.pelnoro.common.service.GPSService
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import com.pelnoro.worker.activity.AddCostActivity
import com.pelnoro.worker.activity.CanNotRepairActivity
import com.pelnoro.worker.activity.NewWorkerHomeActivity
import com.pelnoro.worker.activity.UploadFaultActivity
import com.pelnoro.worker.activity.WorkerCancelOrderActivity
import com.pelnoro.worker.activity.WorkerOrderActivity
import com.pelnoro.worker.activity.WorkerOrderFinishActivity
import com.pelnoro.worker.bean.OrderInfo
import com.pelnoro.worker.fragment.WorkerOrderFragment
import com.pelnoro.worker.widget.OrderInfoDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WorkerOrdersTest {
    @Before
    fun setUp() {
        TestSupport.server()
        // Robolectric reports granted permissions as held, so storage checks in the upload screens
        // pass without a prompt.
        shadowOf(RuntimeEnvironment.getApplication() as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestSupport.loginAs(2)
        WorkerFlow.verify()
    }

    /**
     * The stub's live row for an order. It fails at once if the id is unknown.
     */
    private fun row(id: String): StubServer.Row = WorkerFlow.orders()[id]!!

    /** A boss's order (paid first, or pay-later and unpaid) that this worker has accepted. */
    private fun acceptedOrder(paid: Boolean): String {
        val boss = WorkerFlow.bossToken()
        // payBeforeAfter "1" makes a paid-first order and "2" a pay-later one.
        val id = WorkerFlow.order(boss, 31.0, 121.0, payBeforeAfter = if (paid) "1" else "2")
        if (paid) {
            // For a paid order, a payment of 300 is opened on the boss's behalf and then completed
            // through ServerPeek. Exactly one payment must complete for this id before the worker
            // accepts.
            TestSupport.post("weixin/url", mapOf("token" to boss, "order_id" to id, "money" to "300", "type" to "1"))
            assertEquals(1, ServerPeek.completePayments(TestSupport.server(), id))
        }
        TestSupport.post("worker/accept", mapOf("token" to WorkerFlow.myToken(), "order_id" to id))
        return id
    }

    /** My orders, opened on [tab] as the app opens it (extra "state"); the tab's page once loaded. */
    private fun myOrders(tab: Int): Pair<WorkerOrderActivity, WorkerOrderFragment> {
        val orders = Robolectric.buildActivity(WorkerOrderActivity::class.java, Intent().putExtra("state", tab)).setup().get()
        // WorkerFlow.layout runs before any row is read from the pages.
        WorkerFlow.layout(orders)
        // The page is the fragment at the same index as the requested tab. The tab must already
        // hold an order, or the wait below never succeeds.
        val page = orders.fragments[tab] as WorkerOrderFragment
        // the counts come last (order/ordernum, half a second after the start)
        TestSupport.waitFor("the tab's orders and counts") { page.list.isNotEmpty() && badge(orders, tab) != null }
        return orders to page
    }

    /** The count shown on a tab, or null when it shows none. */
    private fun badge(orders: WorkerOrderActivity, tab: Int): String? {
        // The tab layout's first child holds one view per tab. In each of those, child 1 is the
        // count view, and the count counts only while visible.
        val tabs = orders.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup
        val count = (tabs.getChildAt(tab) as ViewGroup).getChildAt(1) as TextView
        return if (count.visibility == View.VISIBLE) count.text.toString() else null
    }

    private fun click(page: WorkerOrderFragment, id: Int) =
        WorkerFlow.row(page.view!!.findViewById<RecyclerView>(R.id.recyclerView), 0).findViewById<View>(id).performClick()

    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        // The screen is rebuilt from the intent that was actually started, so extras such as
        // order_id and type reach it.
        val intent = WorkerHomeTest.waitForStart(from, cls)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A picked file, as the picker hands it back to the screen that asked for it. */
    private fun pick(activity: Activity, name: String) {
        // A 64-byte temporary file with bytes 0 to 63. Its name ends in the given suffix, so the
        // screen can tell image from video.
        val file = File.createTempFile("pick", name)
        file.writeBytes(ByteArray(64) { it.toByte() })
        // Must come right after the tap that opens the picker. That request is answered with
        // RESULT_OK and the file's URI, as the picker would answer it.
        val ask = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    @Test
    fun myOrdersAreListedByStatus() {
        val accepted = acceptedOrder(paid = false)
        val repairing = acceptedOrder(paid = true)
        // This norepair call with type "2" moves the paid order out of tab 0. It then appears on
        // tab 2, as checked below.
        TestSupport.post("worker/norepair", mapOf("token" to WorkerFlow.myToken(), "order_id" to repairing, "type" to "2", "problem" to "开始"))

        val (orders, page) = myOrders(0)
        assertEquals(listOf(accepted), page.list.map { it.order_id })
        val first = WorkerFlow.row(page.view!!.findViewById(R.id.recyclerView), 0)
        assertEquals("订单号：$accepted", first.findViewById<TextView>(R.id.tv_order_id).text.toString())
        assertEquals("付款状态：未付款", first.findViewById<TextView>(R.id.tv_pay_state).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_remind).visibility)

        // One order each on tabs 0 and 2 gives a count of "1" on those tabs and no visible count
        // on the other three.
        assertEquals(listOf("1", null, "1", null, null), (0..4).map { badge(orders, it) })
        val repairTab = orders.fragments[2] as WorkerOrderFragment
        // Tab 2's page loads on its own, so it is waited for separately.
        TestSupport.waitFor("the repairing tab") { repairTab.list.isNotEmpty() }
        assertEquals(listOf(repairing), repairTab.list.map { it.order_id })
    }

    @Test
    fun remindingTheBossToPay() {
        val id = acceptedOrder(paid = false)
        val (_, page) = myOrders(0)
        click(page, R.id.tv_remind)
        TestSupport.waitFor("the reminder") { ShadowToast.getTextOfLatestToast() == "已提醒发单方支付" }
        val boss = row(id).s("boss_id")
        // The reminder is stored as a message to the order's boss whose text names the order.
        assertTrue(ServerPeek.table(TestSupport.server(), "messages").values
            .any { it.s("accept_id") == boss && it.s("content").contains("订单$id") })
    }

    @Test
    fun cancellingAnOrderAsksForAReason() {
        val id = acceptedOrder(paid = false)
        val (orders, page) = myOrders(0)
        click(page, R.id.tv_canel_order)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确认要取消接单吗？", shadowOf(confirm).message.toString())
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick() // 继续
        val cancel = follow(orders, WorkerCancelOrderActivity::class.java)
        // Opening the cancel screen does not release the order. worker_id stays until a reason is
        // submitted.
        assertEquals(WorkerFlow.myId(), row(id).s("worker_id"))

        // An empty reason is rejected by the screen with a toast, before any request.
        cancel.findViewById<View>(R.id.layout_right).performClick() // no reason yet
        assertEquals("取消原因不能为空", ShadowToast.getTextOfLatestToast())
        cancel.findViewById<EditText>(R.id.et_problem).setText("现场停电，无法施工")
        cancel.findViewById<View>(R.id.layout_right).performClick()
        TestSupport.waitFor("the cancel") { cancel.isFinishing }
        assertEquals("", row(id).s("worker_id"))
        assertEquals("现场停电，无法施工", row(id).s("cancel_reason"))
        assertEquals("1", row(id).s("order_status")) // open again for other workers
    }

    @Test
    fun unpaidOrdersWaitForPaymentBeforeTheWork() {
        val id = acceptedOrder(paid = false)
        val (orders, page) = myOrders(0)
        // Both the start-repair and add-fee buttons show the same unpaid alert and start no
        // screen. The order keeps its status.
        for (button in listOf(R.id.tv_start_repair, R.id.tv_add_fee)) {
            click(page, button)
            assertEquals("此订单尚未支付，请联系发单方支付后，方可操作。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        }
        assertEquals(null, shadowOf(orders).nextStartedActivity)
        assertEquals("2", row(id).s("order_status"))
    }

    @Test
    fun uploadingTheFaultAndTheRepairRecord() {
        val id = acceptedOrder(paid = true)
        val (orders, page) = myOrders(0)
        click(page, R.id.tv_start_repair)
        val fault = follow(orders, UploadFaultActivity::class.java)
        assertEquals("现场反馈", fault.findViewById<TextView>(R.id.tv_center_title).text.toString())

        fault.findViewById<View>(R.id.btn_submit).performClick() // nothing picked
        assertEquals("请上传图片或视频，以考核维修结果。", ShadowToast.getTextOfLatestToast())

        // The first cell of each picker grid opens the picker: pRecyclerView for images,
        // vRecyclerView for videos.
        WorkerFlow.row(fault.findViewById(R.id.pRecyclerView), 0).performClick()
        pick(fault, ".png")
        WorkerFlow.row(fault.findViewById(R.id.vRecyclerView), 0).performClick()
        pick(fault, ".mp4")
        // Gives the screen time to take in both picked files before submitting.
        TestSupport.settle(200)
        fault.findViewById<EditText>(R.id.et_info).setText("钢丝绳断股两处")
        fault.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.waitFor("the field feedback") { fault.isFinishing }
        assertEquals("4", row(id).s("order_status"))
        assertEquals("钢丝绳断股两处", row(id).s("problem"))
        // Exactly one image and one video are stored, one per pick.
        assertEquals(1, (row(id)["image"] as List<*>).size)
        assertEquals(1, (row(id)["video"] as List<*>).size)

        // the repair record, from the repairing tab
        val (orders2, repairing) = myOrders(2)
        click(repairing, R.id.tv_add_fault_desc)
        val record = follow(orders2, UploadFaultActivity::class.java)
        WorkerFlow.row(record.findViewById(R.id.pRecyclerView), 0).performClick()
        pick(record, ".png")
        record.findViewById<EditText>(R.id.et_info).setText("已更换钢丝绳")
        record.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.waitFor("the repair record") { record.isFinishing }
        assertEquals("5", row(id).s("order_status"))
        assertEquals("已更换钢丝绳", row(id).s("reproblem"))
    }

    @Test
    fun finishingTheRepairFromTheRepairingTab() {
        val id = acceptedOrder(paid = true)
        TestSupport.post("worker/norepair", mapOf("token" to WorkerFlow.myToken(), "order_id" to id, "type" to "2", "problem" to "开始"))
        val (orders, page) = myOrders(2)
        val first = WorkerFlow.row(page.view!!.findViewById(R.id.recyclerView), 0)
        // On a repairing-tab row the finish button is shown and layout_state2 is hidden.
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.layout_state2, R.id.tv_finish).map { first.findViewById<View>(it).visibility })
        click(page, R.id.tv_finish)
        val finish = follow(orders, UploadFaultActivity::class.java)
        // The finish button opens UploadFaultActivity with type 2 and the order id. A single image
        // is enough to submit.
        assertEquals(2 to id, finish.intent.getIntExtra("type", 0) to finish.intent.getStringExtra("order_id"))
        WorkerFlow.row(finish.findViewById(R.id.pRecyclerView), 0).performClick()
        pick(finish, ".png")
        finish.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.waitFor("the finish") { finish.isFinishing }
        assertEquals("5", row(id).s("order_status"))

        // the finish message on the waiting row is a mark: tapping it opens nothing
        val (waiting, confirm) = myOrders(3)
        // Clears earlier starts, so the check below sees only what this tap started.
        shadowOf(waiting).clearNextStartedActivities()
        click(confirm, R.id.tv_finish_message)
        assertEquals(null, shadowOf(waiting).nextStartedActivity)
    }

    @Test
    fun addingCostsForTheBossToApprove() {
        val id = acceptedOrder(paid = true)
        val (orders, page) = myOrders(0)
        click(page, R.id.tv_add_fee)
        val cost = follow(orders, AddCostActivity::class.java)
        val list = cost.findViewById<RecyclerView>(R.id.recyclerView)

        // With no price entered, the screen rejects the submit with a toast.
        cost.findViewById<View>(R.id.btn_submit).performClick() // no price yet
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast())

        WorkerFlow.row(list, 0).findViewById<EditText>(R.id.et_price).setText("80")
        WorkerFlow.row(list, 0).findViewById<EditText>(R.id.et_content).setText("钢丝绳")
        // tv_add_cost appends a second cost row. Choosing rb_other on it gives that item type "2",
        // while the first row keeps type "1".
        cost.findViewById<View>(R.id.tv_add_cost).performClick()
        val second = WorkerFlow.row(list, 1)
        second.findViewById<RadioButton>(R.id.rb_other).isChecked = true
        second.findViewById<EditText>(R.id.et_price).setText("20")
        second.findViewById<EditText>(R.id.et_content).setText("高空作业")
        cost.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.waitFor("the costs") { cost.isFinishing }

        assertEquals("3", row(id).s("order_status"))
        val parts = (row(id)["parts"] as List<*>).last() as Map<*, *>
        // The total is 80 + 20, stored as "100.00". Each item price is likewise stored with two
        // decimals.
        assertEquals("100.00", parts["parts_price"])
        val items = (parts["parts_info"] as List<*>).map { it as Map<*, *> }
        assertEquals(listOf("1" to "80.00", "2" to "20.00"), items.map { it["type"] to it["price"] })
    }

    @Test
    fun declaringThatItCannotBeRepaired() {
        val id = acceptedOrder(paid = true)
        val (orders, page) = myOrders(0)
        click(page, R.id.tv_can_not_repair)
        val screen = follow(orders, CanNotRepairActivity::class.java)
        val reasons = screen.findViewById<RadioGroup>(R.id.rg_type)
        // The reasons are built from a server reply, so the screen waits until all four radio
        // buttons exist.
        TestSupport.waitFor("the reasons") { reasons.childCount == 4 }
        (reasons.getChildAt(2) as RadioButton).isChecked = true
        // Checking the third reason shows a compensation of 50. The confirm text and the stored
        // repair_money use the same amount.
        assertEquals("50", screen.findViewById<TextView>(R.id.tv_money).text.toString())

        screen.findViewById<View>(R.id.btn_submit).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("审核成功后，您将获得50元补偿，是否继续？", shadowOf(confirm).message.toString())
        // Here the positive button confirms.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick() // 确定
        TestSupport.waitFor("the request") { screen.isFinishing }
        assertEquals("3", row(id).s("order_status"))
        assertEquals("0", row(id).s("isrepair"))
        assertEquals("50", row(id).s("repair_money"))
        assertEquals("设备损坏严重，需返厂维修", row(id).s("refuse_reason"))
    }

    @Test
    fun finishingAnAcceptedOrderFromItsDialog() {
        val id = acceptedOrder(paid = true)
        // The order's info is fetched from order/detail and parsed into OrderInfo, the bean the
        // dialog takes.
        val info = Gson().fromJson(WorkerFlow.json(TestSupport.post("order/detail",
            mapOf("token" to WorkerFlow.myToken(), "order_id" to id))).get("info"), OrderInfo::class.java)
        val host = Robolectric.buildActivity(WorkerOrderActivity::class.java).setup().get()
        // A count of "1" on tab 0 shows the host has loaded the accepted order before the dialog
        // is shown over it.
        TestSupport.waitFor("the counts") { badge(host, 0) == "1" }
        val dialog = OrderInfoDialog(host, info, "1.2", 1)
        dialog.show()
        val button = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.order_operate_button)
        // For this accepted, paid order, the dialog's operate button offers finishing, which opens
        // WorkerOrderFinishActivity.
        assertEquals("完成", button.text.toString())
        button.performClick()

        val finish = follow(host, WorkerOrderFinishActivity::class.java)
        assertEquals("订单编号：$id", finish.findViewById<TextView>(R.id.tv_order_id).text.toString())
        finish.findViewById<EditText>(R.id.et_info).setText("维修完成，试运行正常")
        finish.findViewById<View>(R.id.btn_submit).performClick()
        TestSupport.waitFor("the finish") { finish.isFinishing }
        assertEquals("5", row(id).s("order_status"))
        assertEquals("维修完成，试运行正常", row(id).s("reproblem"))
        assertEquals("提交成功，等待发单方确认", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theBossSeesWhereTheWorkersPhoneMovedTo() = bossSeesWhereTheWorkersPhoneMovedTo {}

    @Test
    fun theWorkersPhoneIsStillFollowedAfterHisHomeScreenStops() = bossSeesWhereTheWorkersPhoneMovedTo {
        // the worker's home locates him too; leaving it must not stop the service's reports
        val home = Robolectric.buildActivity(NewWorkerHomeActivity::class.java).setup()
        TestSupport.settle(1500)
        home.pause().stop()
    }

    /**
     * Shared by both GPS tests. The scenario grants fine location, starts GPSService as the
     * launcher does, runs beforeMoving, and feeds two location fixes. It then opens the boss's map
     * for the order and checks the distance shown in the worker's popup.
     */
    private fun bossSeesWhereTheWorkersPhoneMovedTo(beforeMoving: () -> Unit) {
        val id = acceptedOrder(paid = false)
        val app = RuntimeEnvironment.getApplication() as Application
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // the service the home starts for the logged-in worker, made first: Robolectric hands the
        // home's "login_change" broadcast only to the receivers registered when it is sent
        val gps = Robolectric.buildService(GPSService::class.java).create()
        Robolectric.buildActivity(NewHomeActivity::class.java).setup()
        // The launcher starts one service for a logged-in worker. The test delivers that intent to
        // the already-created service, so the service runs with the same extras.
        val started = shadowOf(app).nextStartedService
        assertEquals(GPSService::class.java.name, started.component!!.className)
        gps.withIntent(started).startCommand(0, 1)
        beforeMoving()

        // the phone moves on the way to the site (31.0, 121.0), then arrives there
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the second fix lies exactly at the order's site. The first is 0.02° north and 0.03°
        // east of it, a few kilometres away.
        for ((lat, lng) in listOf(31.02 to 121.03, 31.0 to 121.0)) {
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = lat
                longitude = lng
                time = System.currentTimeMillis()
            })
            // Lets each fix be handled and reported before the next one.
            TestSupport.quiet()
        }

        // the boss's map of the worker, as the boss's order list opens it
        val local = Robolectric.buildActivity(WorkerLocalActivity::class.java, Intent()
            .putExtra("worker_phone", row(id).s("worker_username")).putExtra("order_id", id)).setup().get()
        val map = local.findViewById<MapView>(R.id.mapView)
        // isMyLocationEnabled turns on once the map has loaded the worker's place.
        TestSupport.waitFor("the worker's place") { map.map.isMyLocationEnabled }
        val t = SystemClock.uptimeMillis()
        // A down and an up at the map's centre, 50 ms apart, act as a tap that opens the worker's
        // info dialog.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, map.width / 2f, map.height / 2f, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, map.width / 2f, map.height / 2f, 0))
        assertEquals("距您1.0米", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_distance).text.toString())
    }
}
