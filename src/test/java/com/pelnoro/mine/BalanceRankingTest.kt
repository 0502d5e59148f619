/*
 * Covers the balance screen with its income and withdrawal history, the withdrawal screen, and the
 * two rankings. Each test first sets up server state directly: TestSupport.post calls the API, and
 * ServerPeek completes payments or reads tables without going through the app. It then drives the
 * activities as a user would, following each started intent with MineSupport.follow. Lists are
 * given a layout pass by rows before their children are read. The assertions compare what the
 * screens show with what the server holds.
 */
package com.pelnoro.mine

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.TestSupport.waitFor
import com.pelnoro.boss.activity.BossMineActivity
import com.pelnoro.common.activity.BalanceActivity
import com.pelnoro.common.activity.BossRankingActivity
import com.pelnoro.common.activity.WithdrawalActivity
import com.pelnoro.common.activity.WorkerRankingActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.worker.WorkerFlow
import com.pelnoro.worker.activity.WorkerMineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The balance with its income history, the withdrawal screen, and the two rankings. */
@RunWith(RobolectricTestRunner::class)
class BalanceRankingTest {
    /**
     * TestSupport.server() runs before each test, so every login and post in the test goes to this
     * server.
     */
    @Before
    fun server() {
        TestSupport.server()
    }

    /** Lays the list out and reads the text of view [id] in each row. */
    private fun rows(list: RecyclerView, id: Int): List<String> {
        // A RecyclerView has no child views until it is measured and laid out, so without this
        // pass childCount would be 0. The 480 by 4000 box is only large enough for short lists,
        // since rows that are not laid out are not returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        // Rows that lack view id produce null from findViewById, and mapNotNull drops them.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }

    private fun text(page: android.app.Activity, id: Int) = page.findViewById<TextView>(id).text.toString()

    @Test
    fun balanceShowsIncomeHistoryByTypeAndOpensWithdrawal() {
        TestSupport.loginAs(1)
        val token = MineSupport.token()
        // a paid order, then cancelled: the payment is an expense, the refund an income on the balance
        val orderId = MineSupport.publishOrder("200")
        // Requests a payment of 200 of type 1. ServerPeek then completes exactly one pending
        // payment for the order, which the asserted count of 1 confirms.
        TestSupport.post("weixin/url", mapOf("token" to token, "order_id" to orderId, "money" to "200", "type" to "1"))
        assertEquals(1, ServerPeek.completePayments(TestSupport.server(), orderId))
        TestSupport.post("boss/cancel", mapOf("token" to token, "order_id" to orderId))

        val mine = MineSupport.openMine(BossMineActivity::class.java)
        mine.findViewById<View>(R.id.tv_balance).performClick()
        val balance = MineSupport.follow(mine, BalanceActivity::class.java)
        val list = balance.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for both conditions at once: a balance of 200.00, which is the refund after the
        // 200 payment, and two entries in the adapter.
        waitFor("the balance and its history") { text(balance, R.id.tv_balance) == "200.00" && balance.adapter.itemCount == 2 }
        // The later entry is listed first, so the cancel refund appears above the publishing
        // payment. Both carry the same order number.
        assertEquals(listOf("取消已支付订单", "发布吊篮维修订单"), rows(list, R.id.tv_type))
        assertEquals(listOf("+200.00", "-200.00"), rows(list, R.id.tv_money))
        assertEquals(listOf("订单号$orderId", "订单号$orderId"), rows(list, R.id.tv_order_id))

        (balance.findViewById<ViewGroup>(R.id.tabLayout)).getChildAt(1).performClick()
        waitFor("the withdrawal history") {
            balance.adapter.emptyView?.findViewById<TextView>(R.id.tv_empty)?.text?.toString() == "暂无提现记录"
        }

        balance.findViewById<View>(R.id.tv_withdrawal).performClick()
        val withdrawal = MineSupport.follow(balance, WithdrawalActivity::class.java)
        val ways = withdrawal.findViewById<RecyclerView>(R.id.recyclerView)
        // The three payout methods sit at positions 0, 1 and 2. Positions 0 and 1 are the ones the
        // next test taps.
        assertEquals(listOf("微信", "支付宝", "银行卡"), rows(ways, R.id.rb_withdrawal))
        ways.getChildAt(1).performClick()
        // Lays the list out again so the rebound rows show the changed checked state.
        rows(ways, R.id.rb_withdrawal)
        // Only the tapped row stays checked, so picking a method clears the other two.
        assertEquals(listOf(false, true, false), (0 until ways.childCount).map {
            ways.getChildAt(it).findViewById<RadioButton>(R.id.rb_withdrawal).isChecked
        })
    }

    @Test
    fun workerWithdrawsTwiceWithTwoMethods() {
        TestSupport.loginAs(2)
        WorkerFlow.verify()
        // a paid order the worker finished and the boss confirmed: the worker's pay is the balance
        val boss = WorkerFlow.bossToken()
        val id = WorkerFlow.order(boss, 31.0, 121.0, payBeforeAfter = "1")
        TestSupport.post("weixin/url", mapOf("token" to boss, "order_id" to id, "money" to "300", "type" to "1"))
        assertEquals(1, ServerPeek.completePayments(TestSupport.server(), id))
        TestSupport.post("worker/accept", mapOf("token" to WorkerFlow.myToken(), "order_id" to id))
        TestSupport.post("worker/recomplete", mapOf("token" to WorkerFlow.myToken(), "order_id" to id, "problem" to "修好"))
        // The boss's confirmation puts the worker's pay into amount. Requiring more than 150.5
        // keeps both withdrawals below within the balance, since 100 + 50.5 = 150.5.
        TestSupport.post("boss/repass", mapOf("token" to boss, "order_id" to id, "type" to "1"))
        val pay = MineSupport.me().get("amount").asString
        assertTrue(pay.toDouble() > 150.5)

        val mine = MineSupport.openMine(WorkerMineActivity::class.java)
        mine.findViewById<View>(R.id.tv_balance).performClick()
        // The activity is built by hand instead of through follow so that its controller is kept.
        // The loop pauses, stops and restarts this same screen around each withdrawal.
        val screen = Robolectric.buildActivity(BalanceActivity::class.java, shadowOf(mine).nextStartedActivity).setup()
        val balance = screen.get()
        waitFor("the balance") { text(balance, R.id.tv_balance) == pay }

        // WeChat (chosen first), after an empty amount is refused; then Alipay
        var left = pay.toDouble()
        // Each pair is a method position and an amount: position 0 withdraws 100, then position 1
        // withdraws 50.5.
        for ((way, amount) in listOf(0 to "100", 1 to "50.5")) {
            balance.findViewById<View>(R.id.tv_withdrawal).performClick()
            val withdrawal = MineSupport.follow(balance, WithdrawalActivity::class.java)
            // Sends the balance screen to the background while the withdrawal screen is in front.
            screen.pause().stop()
            // Locale.US formats the number with a decimal point, for example 149.50. endsWith
            // allows any prefix that the screen puts before the number.
            waitFor("the balance to withdraw") { text(withdrawal, R.id.tv_balance).endsWith(String.format(java.util.Locale.US, "%.2f", left)) }
            if (way == 0) {
                withdrawal.findViewById<View>(R.id.tv_submit).performClick()
                assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast())
            }
            val ways = withdrawal.findViewById<RecyclerView>(R.id.recyclerView)
            // Lays out the method list so that the child at position way exists before it is
            // tapped.
            rows(ways, R.id.rb_withdrawal)
            ways.getChildAt(way).performClick()
            withdrawal.findViewById<EditText>(R.id.et_amount).setText(amount)
            withdrawal.findViewById<View>(R.id.tv_submit).performClick()
            // A submission the app accepts finishes the withdrawal screen.
            waitFor("the withdrawal sent") { withdrawal.isFinishing }
            assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast())
            // Brings the balance screen back to the front. The next round and the final check both
            // read the balance it shows.
            screen.restart().start().resume()
            left -= amount.toDouble()
        }
        val now = String.format(java.util.Locale.US, "%.2f", left)
        waitFor("the balance after both") { text(balance, R.id.tv_balance) == now }
        assertEquals(now, MineSupport.me().get("amount").asString)

        (balance.findViewById<ViewGroup>(R.id.tabLayout)).getChildAt(1).performClick()
        // Waits for two rows that all have revenue_type "1", the same value the profit-table
        // filter below uses for withdrawals.
        waitFor("the withdrawal history") { balance.adapter.itemCount == 2 && balance.list.all { it.revenue_type == "1" } }
        val list = balance.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("审核中", "审核中"), rows(list, R.id.tv_type))
        // The later withdrawal comes first: 50.50 above 100.00, both still under review.
        assertEquals(listOf("50.50", "100.00"), rows(list, R.id.tv_money))
        val me = WorkerFlow.myId()
        // This worker's withdrawal records carry pay_type "1" and "2", which is the tapped
        // position plus one: position 0 gives "1" and position 1 gives "2".
        assertEquals(listOf("1", "2"), ServerPeek.table(TestSupport.server(), "profit").values
            .filter { it.s("uid") == me && it.s("revenue_type") == "1" }.map { it.s("pay_type") })
    }

    /**
     * Posts index/rank with the given type and returns its result object, which holds the info_1
     * and info_2 arrays.
     */
    private fun rank(type: Int): JsonObject =
        JsonParser().parse(TestSupport.post("index/rank", mapOf("type" to "$type"))).asJsonObject.getAsJsonObject("result")

    @Test
    fun rankingsShowTheServersRanking() {
        TestSupport.loginAs(1)
        val token = MineSupport.token()
        TestSupport.post("user/edituser", mapOf("token" to token, "true_name" to "排行老板$token", "company_name" to "公司"))
        MineSupport.publishOrder()

        // The ranking is read from the server first, so the screen is compared with the server's
        // own answer rather than with fixed names.
        val ranked = rank(1)
        val podium = ranked.getAsJsonArray("info_1").map { it.asJsonObject.get("true_name").asString }
        val rest = ranked.getAsJsonArray("info_2").map { it.asJsonObject.get("true_name").asString }
        // The first podium entry is the one the screen's top slot is expected to show.
        val top = ranked.getAsJsonArray("info_1")[0].asJsonObject

        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.tv_fd_rank).performClick()
        val bosses = MineSupport.follow(home, BossRankingActivity::class.java)
        // The top slot shows the count followed by a unit suffix, so the comparison appends that
        // suffix to the server's count.
        waitFor("the publishers' ranking") { text(bosses, R.id.tv_jp_num) == top.get("count").asString + "单" }
        assertEquals(top.get("true_name").asString, text(bosses, R.id.tv_jp_name))
        // Only info_2 fills the adapter, because the podium entries are shown outside the list.
        assertEquals(rest.size, bosses.adapter.itemCount)
        // The renamed boss, who has just published an order, must appear either on the podium or
        // in the rest of the ranking.
        assertTrue((podium + rest).contains("排行老板$token"))

        val takers = rank(2).getAsJsonArray("info_1")
        home.findViewById<View>(R.id.tv_jd_rank).performClick()
        val workers = MineSupport.follow(home, WorkerRankingActivity::class.java)
        // The takers' ranking can be empty on this server. In that case the screen shows its
        // no-data text instead of a top entry.
        if (takers.size() == 0) {
            waitFor("the empty takers' ranking") { text(workers, R.id.tv_no) == "暂无接单信息" }
        } else {
            val first = takers[0].asJsonObject
            waitFor("the takers' ranking") { text(workers, R.id.tv_jp_num) == first.get("count").asString + "单" }
            assertEquals(first.get("true_name").asString, text(workers, R.id.tv_jp_name))
        }
    }
}
