/*
 * Drives the boss's side of the app in Robolectric against a local server. Each test opens screens
 * from the home, fills and submits forms, then checks both what the next screen shows and the rows
 * the server stored. Screens are chained by BossSteps.follow, which pops the intent the previous
 * screen started, checks its class and builds that activity, so a click that starts a screen must
 * be followed before the next one is read. Server rows are read and changed directly through
 * BossSteps and ServerPeek, for instance to raise a balance or complete a payment. The @Before
 * step fixes the logged-in user and the device position that the forms read.
 */
package com.pelnoro.boss

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.TestSupport.waitFor
import com.pelnoro.boss.BossSteps.follow
import com.pelnoro.boss.activity.BossGetOrderActivity
import com.pelnoro.boss.activity.BossHomeActivity
import com.pelnoro.boss.activity.BossOrderActivity
import com.pelnoro.boss.activity.BossPublishPayActivity
import com.pelnoro.boss.activity.BossPublishResultActivity
import com.pelnoro.boss.activity.ImmediateRepairActivity
import com.pelnoro.boss.activity.MyWorkerActivity
import com.pelnoro.boss.activity.ReservationRepairActivity
import com.pelnoro.boss.activity.SiteListActivity
import com.pelnoro.common.activity.OrderDetailActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 1-4: the boss's home, publishing an immediate repair, booking a commissioning, paying. */
@RunWith(RobolectricTestRunner::class)
class BossPublishTest {
    @Before
    fun boss() {
        TestSupport.server()
        // a screen of the test before may still have a delayed request out (BossOrderActivity
        // asks for its counts 500 ms after onStart): let it come back before logging in
        TestSupport.settle(700)
        // Logs in as a user of type 1, the type these boss screens are opened with; BossSteps.me
        // and myLastOrder read this user's id from preferences.
        TestSupport.loginAs(1)
        // Set before any screen starts, because the forms read this position; the pay-first test
        // expects 36.6512 back from the server as "36.651200".
        BossSteps.setLocation(36.6512, 117.1201)
    }

    /**
     * Builds a fresh home screen on each call and follows its boss entry, so every caller gets a
     * newly set-up BossHomeActivity.
     */
    private fun bossHome(): BossHomeActivity {
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.layout_boss).performClick()
        return follow(home, BossHomeActivity::class.java)
    }

    /**
     * Opens the boss home and follows the tile with this id; follow fails the test if the click
     * started anything other than cls.
     */
    private fun <T : android.app.Activity> tile(id: Int, cls: Class<T>): T {
        val home = bossHome()
        home.findViewById<View>(id).performClick()
        return follow(home, cls)
    }

    /**
     * Sets each (view id, text) pair in order; every id must name a view that casts to EditText.
     */
    private fun fill(a: android.app.Activity, vararg pairs: Pair<Int, String>) {
        for ((id, text) in pairs) a.findViewById<EditText>(id).setText(text)
    }

    /** Fills the form of an immediate repair, as a user does, once the position is known. */
    private fun fillRepair(form: android.app.Activity, money: String) {
        fill(form, R.id.tv_num to "3", R.id.tv_money to money, R.id.et_name to "张工",
            R.id.et_phone to "13900000001", R.id.et_info to "提升机不动作", R.id.et_address to "历下区工地一号")
    }

    @Test
    fun bossHomeOpensEachBossScreen() {
        val home = bossHome()
        val tiles = listOf(R.id.tv_immediate_repair to ImmediateRepairActivity::class.java,
            R.id.tv_reservation_repair to ReservationRepairActivity::class.java,
            R.id.tv_site_immediate to SiteListActivity::class.java,
            R.id.tv_my_worker to MyWorkerActivity::class.java,
            R.id.tv_get_order to BossGetOrderActivity::class.java,
            R.id.tv_order to BossOrderActivity::class.java)
        // nextStartedActivity removes the intent it returns, so each pass checks only the start
        // made by its own click and one home serves all six tiles.
        for ((id, cls) in tiles) {
            home.findViewById<View>(id).performClick()
            assertEquals(cls.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun publishImmediateRepairPayFirstGoesOnToPaying() {
        val form = tile(R.id.tv_immediate_repair, ImmediateRepairActivity::class.java)
        // Both values arrive after the form starts, and the stored order is later checked for its
        // latitude, so the test waits for both before filling anything.
        waitFor("the position and the boss's phone") {
            form.buildLatitude.isNotEmpty() && form.findViewById<EditText>(R.id.et_boss_phone).text.isNotEmpty()
        }
        fillRepair(form, "300")
        form.findViewById<View>(R.id.btn_submit).performClick()
        val detail = follow(form, OrderDetailActivity::class.java)
        // No pay-type button was touched, so the detail shows the form's default, the pay-first
        // label.
        assertEquals("先付款", detail.findViewById<TextView>(R.id.tv_pay_type).text.toString())
        detail.findViewById<View>(R.id.btn_submit).performClick()
        // confirm idles the main looper after the click, so the dialog's answer has run before
        // waitFor checks that the detail closed.
        BossSteps.confirm(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the pay screen") { detail.isFinishing }
        val pay = follow(detail, BossPublishPayActivity::class.java)
        val order = BossSteps.myLastOrder()
        // The money typed as "300" is kept with two decimals, and this order starts at status "0",
        // unlike the pay-later order below, which starts at "1".
        assertEquals("300.00", order.s("order_money"))
        assertEquals("0", order.s("order_status"))
        assertEquals("36.651200", order.s("latitude"))
        // The pay screen shows the amount as a Double, so 300 reads "300.0" here while the server
        // row reads "300.00".
        assertEquals("300.0", pay.findViewById<TextView>(R.id.order_total_money).text.toString())
    }

    @Test
    fun publishPayLaterGoesToTheOrdersAndEmptyFieldsArePrompted() {
        val form = tile(R.id.tv_immediate_repair, ImmediateRepairActivity::class.java)
        waitFor("the position and the boss's phone") {
            form.buildLatitude.isNotEmpty() && form.findViewById<EditText>(R.id.et_boss_phone).text.isNotEmpty()
        }
        // With every field empty, the first prompt is for the count, so a submit shows one message
        // at a time.
        form.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请输入报修数量", ShadowToast.getTextOfLatestToast())
        fillRepair(form, "0.5")
        // Everything but the address is filled now, so the address is what gets prompted; 0.5
        // stays in the money field for the price check below.
        form.findViewById<EditText>(R.id.et_address).setText("")
        form.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请输入工地地址", ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.et_address).setText("历下区工地二号")
        // Pay-later makes the form use low_price_after, which is loaded after start, so the test
        // waits until it is above zero before submitting.
        form.findViewById<View>(R.id.rb_pay_later).performClick()
        waitFor("the price settings") { form.low_price_after > 0 }
        form.findViewById<View>(R.id.btn_submit).performClick()
        // 0.5 is under the pay-later minimum, so the order is refused with a message instead of
        // being submitted.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("无法发布订单"))
        // 260 passes, so the pay-later minimum here is at most 260.
        form.findViewById<EditText>(R.id.tv_money).setText("260")
        form.findViewById<View>(R.id.btn_submit).performClick()
        val detail = follow(form, OrderDetailActivity::class.java)
        detail.findViewById<View>(R.id.btn_submit).performClick()
        BossSteps.confirm(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the order list") { detail.isFinishing }
        // A pay-later order skips the pay screen: the detail starts the order list on state 1.
        val started = shadowOf(detail).nextStartedActivity
        assertEquals(BossOrderActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("state", 0))
        val order = BossSteps.myLastOrder()
        // Pay-later is stored as "2" in pay_before_after, and the address is the text typed after
        // clearing, so the form sends the field's current text.
        assertEquals("2", order.s("pay_before_after"))
        assertEquals("1", order.s("order_status"))
        assertEquals("历下区工地二号", order.s("address"))
    }

    @Test
    fun bookCommissioningWithTheTimePicker() {
        val form = tile(R.id.tv_reservation_repair, ReservationRepairActivity::class.java)
        waitFor("the position and the boss's phone") {
            form.buildLatitude.isNotEmpty() && form.findViewById<EditText>(R.id.et_boss_phone).text.isNotEmpty()
        }
        // tv_message quotes low_price_before, so the prices must be loaded before the pay-type
        // buttons are clicked.
        waitFor("the price settings") { form.low_price_after > 0 }
        // Going to pay-later and back makes the form rewrite tv_message for pay-now, which must
        // end with the pay-now minimum.
        form.findViewById<View>(R.id.rb_pay_later).performClick()
        form.findViewById<View>(R.id.rb_pay_now).performClick()
        assertTrue(form.findViewById<TextView>(R.id.tv_message).text.endsWith("不能小于${form.low_price_before}元"))
        fillRepair(form, "280")
        form.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast())
        form.findViewById<View>(R.id.layout_time).performClick()
        // Accepts the picker's preselected time by clicking the view that shows the confirm text
        // in the latest dialog.
        BossSteps.clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定")
        val time = form.findViewById<TextView>(R.id.tv_time).text.toString()
        // The chosen time is written as a four-digit year, month, day, hour and minute.
        assertTrue(time.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))
        form.findViewById<View>(R.id.btn_submit).performClick()
        val detail = follow(form, OrderDetailActivity::class.java)
        assertEquals("预约调试", detail.findViewById<TextView>(R.id.tv_type).text.toString())
        detail.findViewById<View>(R.id.btn_submit).performClick()
        BossSteps.confirm(DialogInterface.BUTTON_NEGATIVE)
        waitFor("the pay screen") { detail.isFinishing }
        // Pay-now is selected again, so the detail leads to the pay screen; follow checks only its
        // class.
        follow(detail, BossPublishPayActivity::class.java)
        val order = BossSteps.myLastOrder()
        // A reservation is stored with type "2", and reserve_time holds exactly the text the form
        // showed.
        assertEquals("2", order.s("type"))
        assertEquals(time, order.s("reserve_time"))
    }

    @Test
    fun nearbyOrdersOfOtherBossesShowOnTheBossMapAndOneIsTaken() {
        // A second user of type 1 acts as another boss; only its token is needed to post through
        // the API.
        val (_, other) = BossSteps.user(1)
        // The order lies close to the position set in @Before (36.6512, 117.1201), so the nearby
        // list can include it.
        TestSupport.post("order/add", mapOf("token" to other, "equipment" to "1", "money" to "160", "contacts" to "吴工",
            "c_phone" to "13900000031", "a_phone" to "13900000032", "detail" to "平台倾斜", "address" to "章丘区工地",
            "longitude" to "117.13", "latitude" to "36.66", "pay_before_after" to "2"))
        // The last row of the orders table is the order just posted; its id is compared later with
        // the row the boss opens and takes.
        val id = ServerPeek.table(BossSteps.server(), "orders").values.last().s("order_id")
        val home = bossHome()
        home.findViewById<View>(R.id.tv_get_order).performClick()
        val near = follow(home, BossGetOrderActivity::class.java)
        val rv = near.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        waitFor("the nearby orders") { BossSteps.rows(rv).isNotEmpty() }
        BossSteps.rows(rv)[0].findViewById<View>(R.id.llDetail).performClick()
        // The detail of a nearby order opens with type 3 and the order id as a string extra; the
        // id check also shows that the first row is the order posted above.
        val detail = shadowOf(near).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(3, detail.getIntExtra("type", 0))
        assertEquals(id, detail.getStringExtra("order_id"))
        // the boss takes it from the list
        BossSteps.rows(rv)[0].findViewById<View>(R.id.btn_get_order).performClick()
        // Taking the order is checked on the server: worker_id becomes this user's id and
        // order_status becomes "2".
        waitFor("the accept") { BossSteps.orders()[id]!!.s("worker_id") == BossSteps.me().s("user_id") }
        assertEquals("2", BossSteps.orders()[id]!!.s("order_status"))
    }

    /**
     * Creates an order for the logged-in user through the API with the given money, opens the pay
     * screen for it directly, and returns the screen with the order id as a string.
     */
    private fun payScreenFor(money: String): Pair<BossPublishPayActivity, String> {
        TestSupport.post("order/add", mapOf("token" to token(), "equipment" to "2", "money" to money,
            "contacts" to "李工", "c_phone" to "13900000002", "a_phone" to "13900000003", "detail" to "钢丝绳断股",
            "address" to "市中区工地", "longitude" to "117.0", "latitude" to "36.6", "pay_before_after" to "1"))
        val order = BossSteps.myLastOrder()
        // Resets the saved pay type to 0 before each pay screen is built, so every screen built
        // here begins from the same saved value.
        com.pelnoro.MainApp.getPreferencesUtil().savePayType(0)
        val intent = android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), BossPublishPayActivity::class.java)
            .putExtra("order_id", order.s("order_id").toInt()).putExtra("order_money", money.toDouble())
        val pay = Robolectric.buildActivity(BossPublishPayActivity::class.java, intent).setup().get()
        // The wait ends when the balance text, requested after start, contains the currency sign;
        // order_money arrives as a Double, so "200" is passed as 200.0.
        waitFor("the balance") { pay.findViewById<TextView>(R.id.tv_balance).text.contains("¥") }
        return pay to order.s("order_id")
    }

    private fun token(): String = com.pelnoro.MainApp.getPreferencesUtil().user.login_token

    @Test
    fun payFromTheBalance() {
        // The new user's balance does not cover 200, so paying from the balance is refused with a
        // toast.
        val (pay, orderId) = payScreenFor("200")
        pay.findViewById<View>(R.id.cash_pay_button).performClick()
        pay.findViewById<View>(R.id.pay_money_button).performClick()
        assertEquals("余额不足，请选择其他支付方式！", ShadowToast.getTextOfLatestToast())

        // Raises the balance on the server row directly; a new pay screen is built so that it
        // reads the new balance.
        BossSteps.me().put("amount", "500.00")
        val (rich, richOrder) = payScreenFor("200")
        rich.findViewById<View>(R.id.cash_pay_button).performClick()
        rich.findViewById<View>(R.id.pay_money_button).performClick()
        BossSteps.confirm(DialogInterface.BUTTON_POSITIVE)
        val result = follow(rich, BossPublishResultActivity::class.java)
        waitFor("paid") { result.findViewById<TextView>(R.id.order_result_txt).text.toString() == "支付成功" }
        assertEquals("1", BossSteps.orders()[richOrder]!!.s("pay_status"))
        assertEquals("1", BossSteps.orders()[richOrder]!!.s("order_status"))
        // 500.00 minus the 200 paid leaves 300.00; the first, refused order stays unpaid with
        // pay_status "0".
        assertEquals("300.00", BossSteps.me().s("amount"))
        assertEquals("0", BossSteps.orders()[orderId]!!.s("pay_status"))
        result.findViewById<View>(R.id.order_back_button).performClick()
        val orders = shadowOf(result).nextStartedActivity
        assertEquals(BossOrderActivity::class.java.name, orders.component!!.className)
        assertEquals(1, orders.getIntExtra("state", 0))
    }

    @Test
    fun payByWeChatIsSettledByTheGatewayNotice() {
        val (pay, orderId) = payScreenFor("150")
        pay.findViewById<View>(R.id.weixin_pay_button).performClick()
        pay.findViewById<View>(R.id.pay_money_button).performClick()
        waitFor("the payment request") { ServerPeek.table(BossSteps.server(), "payments").values.any { it.s("order_id") == orderId } }
        assertEquals("0", BossSteps.orders()[orderId]!!.s("pay_status"))
        // completePayments settles this order's pending payments and returns how many it settled:
        // exactly one, after which pay_status is "1".
        assertEquals(1, ServerPeek.completePayments(BossSteps.server(), orderId))
        assertEquals("1", BossSteps.orders()[orderId]!!.s("pay_status"))

        // The WeChat callback screen is built on its own; errCode 0 is the SDK's success code, and
        // the result screen it starts shows the success text.
        val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        wx.onResp(PayResp().apply { errCode = 0 })
        val result = follow(wx, BossPublishResultActivity::class.java)
        assertEquals("支付成功", result.findViewById<TextView>(R.id.order_result_txt).text.toString())
    }

    @Test
    fun payByAlipayAsksTheServerForAPaymentRequest() {
        val (pay, orderId) = payScreenFor("120")
        pay.findViewById<View>(R.id.alipay_pay_button).performClick()
        pay.findViewById<View>(R.id.pay_money_button).performClick()
        // The payment request must carry channel "alipay"; nothing completes it, so pay_status
        // stays "0".
        waitFor("the payment request") {
            ServerPeek.table(BossSteps.server(), "payments").values.any { it.s("order_id") == orderId && it.s("channel") == "alipay" }
        }
        assertEquals("0", BossSteps.orders()[orderId]!!.s("pay_status"))
    }
}
