/*
 * Exercises the boss's site list and book of workers through Robolectric screens backed by the
 * stub server that the @Before step starts. Each test first sets up server state with API posts
 * made under the boss's or a worker's token. It then reaches a screen from NewHomeActivity through
 * bossHome or myWorkers and clicks along, using follow to get each started activity. Results are
 * checked both in the views and in the server's tables through ServerPeek. Setup runs in a fixed
 * order: start the server, let stray requests settle, log in, then read the token and set a
 * location.
 */
package com.pelnoro.boss

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.TestSupport.waitFor
import com.pelnoro.boss.BossSteps.follow
import com.pelnoro.boss.BossSteps.rows
import com.pelnoro.boss.activity.AddMyWorkerActivity
import com.pelnoro.boss.activity.BossHomeActivity
import com.pelnoro.boss.activity.EditMyWorkerActivity
import com.pelnoro.boss.activity.ImmediateRepairActivity
import com.pelnoro.boss.activity.MyWorkerActivity
import com.pelnoro.boss.activity.MyWorkerRecordActivity
import com.pelnoro.boss.activity.SiteListActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.stubserver.ServerPeek
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 9-10: the boss's sites and the boss's book of workers. */
@RunWith(RobolectricTestRunner::class)
class BossBookTest {
    private lateinit var bossToken: String

    @Before
    fun boss() {
        TestSupport.server()
        // a screen of the test before may still have a delayed request out (BossOrderActivity
        // asks for its counts 500 ms after onStart): let it come back before logging in
        TestSupport.settle(700)
        // Logging in fills the stored user, which the next line reads for its login_token.
        TestSupport.loginAs(1)
        bossToken = MainApp.getPreferencesUtil().user.login_token
        BossSteps.setLocation(36.6512, 117.1201)
    }

    /**
     * Builds and sets up a fresh NewHomeActivity, clicks the boss tile and returns the
     * BossHomeActivity that the click started; the tests reach boss screens only through this
     * path.
     */
    private fun bossHome(): BossHomeActivity {
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.layout_boss).performClick()
        return follow(home, BossHomeActivity::class.java)
    }

    /**
     * Publishes an order through the API instead of the publishing screens, then returns the id of
     * this boss's newest order; payLater maps to pay_before_after "2", otherwise "1". The contact,
     * address and latitude sent here are what the site list and the repair form show later.
     */
    private fun publish(address: String, payLater: Boolean = true): String {
        TestSupport.post("order/add", mapOf("token" to bossToken, "equipment" to "1", "money" to "180",
            "contacts" to "周工", "c_phone" to "13900000021", "a_phone" to "13900000022", "detail" to "限位开关坏",
            "address" to address, "longitude" to "117.05", "latitude" to "36.62", "pay_before_after" to if (payLater) "2" else "1"))
        return BossSteps.myLastOrder().s("order_id")
    }

    /**
     * Posts with the given token put in front of the other parameters and fails with the whole
     * answer as the message when the reply has no true status.
     */
    private fun post(token: String, path: String, vararg params: Pair<String, String>) {
        val answer = TestSupport.post(path, mapOf("token" to token) + params)
        assert(answer.contains("\"status\":true")) { answer }
    }

    @Test
    fun mySitesRepairFromASiteAndCloseOne() {
        // Two orders at two addresses give this boss two sites, so the list waits for exactly two
        // rows.
        publish("高新区工地A")
        publish("高新区工地B")
        val home = bossHome()
        home.findViewById<View>(R.id.tv_site_immediate).performClick()
        val sites = follow(home, SiteListActivity::class.java)
        val rv = sites.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the sites") { rows(rv).size == 2 }
        // Picks the row by its address text rather than by position, because the test does not
        // rely on the order of the rows.
        val a = rows(rv).first { it.findViewById<TextView>(R.id.tv_address).text.toString() == "高新区工地A" }
        a.findViewById<View>(R.id.ll_content).performClick()
        val form = follow(sites, ImmediateRepairActivity::class.java)
        assertEquals("周工", form.findViewById<EditText>(R.id.et_name).text.toString())
        assertEquals("高新区工地A", form.findViewById<EditText>(R.id.et_address).text.toString())
        // The form takes the site's latitude from the published order ("36.62"), not the boss
        // location set in boss() (36.6512).
        assertEquals("36.62", form.buildLatitude)

        // A second SiteListActivity, built from the first one's intent, loads the list again after
        // the first was left for the form.
        val again = Robolectric.buildActivity(SiteListActivity::class.java, sites.intent).setup().get()
        val list = again.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the sites") { rows(list).size == 2 }
        rows(list).first { it.findViewById<TextView>(R.id.tv_address).text.toString() == "高新区工地B" }
            .findViewById<View>(R.id.tv_delete).performClick()
        waitFor("the site closed") { rows(list).size == 1 }
        // Only builds rows whose boss_id matches this boss are compared, and after site B is
        // closed just site A is left.
        val mine = MainApp.getPreferencesUtil().user.user_id.toString()
        assertEquals(listOf("高新区工地A"), ServerPeek.table(BossSteps.server(), "builds").values
            .filter { it.s("boss_id") == mine }.map { it.s("address") })
    }

    /**
     * Opens the book of workers from the boss home through the tv_my_worker tile.
     */
    private fun myWorkers(): MyWorkerActivity {
        val home = bossHome()
        home.findViewById<View>(R.id.tv_my_worker).performClick()
        return follow(home, MyWorkerActivity::class.java)
    }

    @Test
    fun addAPlatformWorkerSeeTheRecordAndCallThem() {
        val (phone, token) = BossSteps.worker()
        // Gives the new worker's server record a true_name so the add screen can fill in the name
        // once the phone is typed.
        BossSteps.users()[BossSteps.userId(phone)]!!.put("true_name", "孙师傅")
        val done = publish("历城区工地")
        // Runs one order to the end through the API: accept, payment from the boss balance (set to
        // 180.00 to cover money 180), two worker reports, then the boss's pass. This is the
        // finished order that the record screen lists later.
        post(token, "worker/accept", "order_id" to done)
        BossSteps.me().put("amount", "180.00")
        post(bossToken, "order/payment", "order_id" to done, "money" to "180", "type" to "1")
        post(token, "worker/norepair", "order_id" to done, "type" to "2", "problem" to "查看")
        post(token, "worker/recomplete", "order_id" to done, "problem" to "修好")
        post(bossToken, "boss/repass", "order_id" to done, "type" to "1")

        val book = myWorkers()
        book.findViewById<View>(R.id.tv_right).performClick()
        val add = follow(book, AddMyWorkerActivity::class.java)
        add.findViewById<EditText>(R.id.et_phone).setText(phone)
        waitFor("the worker's name") { add.findViewById<EditText>(R.id.et_name).text.toString() == "孙师傅" }
        // Two finished orders are typed by hand here, and the row later is expected to read a
        // total of 3 with the one order finished above.
        add.findViewById<EditText>(R.id.et_finish_num).setText("2")
        add.findViewById<View>(R.id.tv_right).performClick()
        waitFor("added") { add.isFinishing }
        // Hands RESULT_OK from the add screen to the book screen, as a real return would; the test
        // then waits for the book to show the new row.
        shadowOf(book).receiveResult(add.intent, android.app.Activity.RESULT_OK, Intent())

        val rv = book.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the worker in the book") { rows(rv).any { it.findViewById<View>(R.id.tv_name) != null } }
        val row = rows(rv)[0]
        assertEquals("孙师傅", row.findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("总完成:3单", row.findViewById<TextView>(R.id.tv_order).text.toString())
        row.findViewById<View>(R.id.tv_edit).performClick()
        // This worker came from a platform account, so editing is refused with a toast instead of
        // opening the editor.
        assertEquals("只能编辑手动添加的技师信息", ShadowToast.getTextOfLatestToast())

        row.findViewById<View>(R.id.layout_worker).performClick()
        val record = follow(book, MyWorkerRecordActivity::class.java)
        val records = record.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the record") { rows(records).any { it.findViewById<View>(R.id.tv_address) != null } }
        assertEquals("历城区工地", rows(records)[0].findViewById<TextView>(R.id.tv_address).text.toString())

        // phone_times is read before the call so the last assertion can show that the server
        // changed it when the boss dialed.
        val times = BossSteps.me().s("phone_times")
        row.findViewById<View>(R.id.layout_content).performClick()
        // The dial intent may start only after a server answer, so the test polls for it instead
        // of reading it at once.
        waitFor("the call") { shadowOf(book).peekNextStartedActivity() != null }
        val dial = shadowOf(book).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:$phone", dial.data.toString())
        assertFalse(times == BossSteps.me().s("phone_times"))
    }

    @Test
    fun editAndDeleteAWorkerAddedByHand() {
        val phone = TestSupport.newPhone()
        val book = myWorkers()
        book.findViewById<View>(R.id.tv_right).performClick()
        val add = follow(book, AddMyWorkerActivity::class.java)
        add.findViewById<EditText>(R.id.et_phone).setText(phone)
        add.findViewById<View>(R.id.tv_right).performClick()
        // Submitting with a phone but no name stops at a toast; the name and count are typed
        // before the second submit.
        assertEquals("请输入技师姓名", ShadowToast.getTextOfLatestToast())
        add.findViewById<EditText>(R.id.et_name).setText("钱师傅")
        add.findViewById<EditText>(R.id.et_finish_num).setText("5")
        add.findViewById<View>(R.id.tv_right).performClick()
        waitFor("added") { add.isFinishing }

        // A new book screen from home shows the added worker without any result being passed back.
        val again = myWorkers()
        val rv = again.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the worker in the book") { rows(rv).any { it.findViewById<View>(R.id.tv_name) != null } }
        rows(rv)[0].findViewById<View>(R.id.tv_edit).performClick()
        val edit = follow(again, EditMyWorkerActivity::class.java)
        assertEquals("钱师傅", edit.findViewById<EditText>(R.id.et_name).text.toString())
        edit.findViewById<EditText>(R.id.et_name).setText("钱师傅二")
        edit.findViewById<View>(R.id.tv_right).performClick()
        waitFor("edited") { edit.isFinishing }
        // Checks the edit in the server's address table, finding the entry by the worker's phone
        // in user_name.
        val entry = ServerPeek.table(BossSteps.server(), "address").values.first { it.s("user_name") == phone }
        assertEquals("钱师傅二", entry.s("true_name"))

        // Passing RESULT_OK back to the book makes it show the edited name, which the next wait
        // polls for.
        shadowOf(again).receiveResult(edit.intent, android.app.Activity.RESULT_OK, Intent())
        waitFor("the new name") { rows(rv).firstOrNull()?.findViewById<TextView>(R.id.tv_name)?.text?.toString() == "钱师傅二" }
        rows(rv)[0].findViewById<View>(R.id.tv_delete).performClick()
        // Deleting asks first, and the positive button of that dialog is pressed.
        BossSteps.confirm(DialogInterface.BUTTON_POSITIVE)
        waitFor("deleted") { ServerPeek.table(BossSteps.server(), "address").values.none { it.s("user_name") == phone } }
    }
}
