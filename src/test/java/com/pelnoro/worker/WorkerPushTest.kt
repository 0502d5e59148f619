/*
 * Runs the app's push receiver under Robolectric: each test broadcasts what the push service would
 * deliver, runs the main looper so the receiver acts on it, then checks the screen started, the
 * stored preferences, the badge broadcast, the tone Voice_Utils loaded or the EventBus posts.
 * Order pushes use an order made through WorkerFlow, so an accept can be checked on that order's
 * record afterwards. The last test checks the push alias and the location service after a log-in.
 */
package com.pelnoro.worker

import android.app.AlertDialog
import android.app.Application
import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.boss.activity.BossOrderActivity
import com.pelnoro.common.activity.DialogActivity
import com.pelnoro.common.activity.MessageDialogActivity
import com.pelnoro.common.activity.MessageRecordActivity
import com.pelnoro.common.bean.ChatEventBean
import com.pelnoro.common.service.GPSService
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.common.util.Voice_Utils
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.worker.activity.NewWorkerHomeActivity
import com.pelnoro.worker.activity.WorkerInfoActivity
import com.pelnoro.worker.activity.WorkerOrderActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Counts the chat refreshes MyReceiver asks for. */
class ChatRefreshes {
    var count = 0

    /**
     * EventBus finds this method by the annotation, and in its default posting mode it runs on the
     * posting thread, so count is already raised when push returns.
     */
    @Subscribe
    fun on(event: ChatEventBean) {
        count++
    }
}

@RunWith(RobolectricTestRunner::class)
class WorkerPushTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.server()
        // Robolectric's MediaPlayer rejects a data source it has no media info for, so a default
        // MediaInfo for every source lets Voice_Utils load any tone.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /** What the push service broadcasts to the app's receiver. */
    private fun push(action: String, extra: String) {
        app.sendBroadcast(Intent(action).addCategory(app.packageName)
            .putExtra(JPushInterface.EXTRA_MESSAGE, "推送").putExtra(JPushInterface.EXTRA_EXTRA, extra))
        // Broadcasts are delivered through the main looper, so idling it runs the receiver, and
        // whatever it posts there, before push returns.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the private mediaPlayer of the Voice_Utils singleton by reflection; its shadow's
     * sourceResId is the raw resource last set, which is the tone the last push chose.
     */
    private fun toneRes(): Int = shadowOf(Voice_Utils::class.java.getDeclaredField("mediaPlayer")
        .apply { isAccessible = true }.get(Voice_Utils.getInstance()) as MediaPlayer).sourceResId

    @Test
    fun aNewOrderPushedWhileTheAppIsUpCanBeAcceptedFromItsDialog() {
        val (id, popup) = pushedOrderPopup()
        popup.findViewById<View>(R.id.btn_get_order).performClick()
        // The accept button opens a confirm dialog, and its negative button carries the accept on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        TestSupport.waitFor("the accept") { popup.isFinishing }
        assertEquals(WorkerFlow.myId(), WorkerFlow.orders()[id]!!.s("worker_id"))
        WorkerHomeTest.waitForStart(popup, WorkerOrderActivity::class.java)
    }

    @Test
    fun anAcceptThatCannotReachTheServerLeavesTheOrderDialogOpen() {
        val (id, popup) = pushedOrderPopup()
        val server = System.getProperty("pelnoro.server")
        // Nothing listens on port 1 of the loopback address, so the accept cannot connect; finally
        // restores the server for later tests.
        System.setProperty("pelnoro.server", "http://127.0.0.1:1")
        try {
            popup.findViewById<View>(R.id.btn_get_order).performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
            TestSupport.quiet()
            TestSupport.settle(500)
        } finally {
            System.setProperty("pelnoro.server", server)
        }
        assertTrue(!popup.isFinishing)
        // The empty worker_id shows that no accept reached the order.
        assertEquals("", WorkerFlow.orders()[id]!!.s("worker_id"))
    }

    private fun pushedOrderPopup(): Pair<String, DialogActivity> {
        TestSupport.loginAs(2)
        WorkerFlow.verify()
        val id = WorkerFlow.order(WorkerFlow.bossToken(), 44.01, 104.01)
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()

        // Type 9 is a new order; with NewHomeActivity up it plays order_new and starts
        // DialogActivity instead of only storing the id.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":9,"order_id":"$id"}""")
        assertEquals(R.raw.order_new, toneRes())
        // waitForStart hands back the intent the home screen started, so the popup gets the extras
        // the receiver set.
        val popup = Robolectric.buildActivity(DialogActivity::class.java,
            WorkerHomeTest.waitForStart(home, DialogActivity::class.java)).setup().get()
        TestSupport.waitFor("the order") { popup.findViewById<TextView>(R.id.tv_name).text.toString() == "工地地址：工地44.01" }
        assertEquals("¥234.00", popup.findViewById<TextView>(R.id.tv_money).text.toString())
        return id to popup
    }

    @Test
    fun pushesWhileNoScreenIsUpAreKeptAndCounted() {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":9,"order_id":"77"}""")
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":20,"content":"平台维护通知"}""")
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":24,"count":3}""")
        // With no screen up, the order id and the notice text are kept in preferences instead of
        // opening a dialog.
        assertEquals("77", MainApp.getPreferencesUtil().getString("new_order"))
        assertEquals("平台维护通知", MainApp.getPreferencesUtil().getString("notice"))
        assertNull(shadowOf(app).nextStartedActivity)
        // The type 24 push with count 3 becomes a badge broadcast with badge_count 3; the last
        // matching broadcast is the one read.
        val badge = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        assertEquals(3, badge.getIntExtra("badge_count", 0))
    }

    @Test
    fun aNoticeWhileTheAppIsUpOpensItsDialogAndChatPushesRefresh() {
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":20,"content":"系统将于今晚升级"}""")
        val notice = Robolectric.buildActivity(MessageDialogActivity::class.java,
            WorkerHomeTest.waitForStart(home, MessageDialogActivity::class.java)).setup().get()
        assertEquals("系统将于今晚升级", notice.findViewById<TextView>(R.id.tv_content).text.toString())
        notice.findViewById<View>(R.id.tv_ok).performClick()
        assertTrue(notice.isFinishing)

        val refreshes = ChatRefreshes()
        // EventBus.getDefault is one bus for the whole process, so finally unregisters the counter
        // before later tests push.
        EventBus.getDefault().register(refreshes)
        try {
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":24,"count":2}""")
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":25}""")
            // Type 24 and type 25 each post one ChatEventBean, giving 2.
            assertEquals(2, refreshes.count)
        } finally {
            EventBus.getDefault().unregister(refreshes)
        }
        assertTrue(shadowOf(app).broadcastIntents.none { it.action == "android.intent.action.BADGE_COUNT_UPDATE" })
    }

    @Test
    fun eachPushTypePlaysItsSound() {
        // mapOf keeps insertion order, so the loop ends on type 23 and its tenant_publish_message
        // tone.
        val sounds = mapOf(1 to R.raw.order_got, 5 to R.raw.order_add_money_success, 19 to R.raw.authentication_error,
            21 to R.raw.order_need_pay, 22 to R.raw.order_pay_finish, 23 to R.raw.tenant_publish_message)
        for ((type, sound) in sounds) {
            push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":$type}""")
            assertEquals("type $type", sound, toneRes())
        }
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, """{"type":20,"content":"通知"}""") // a notice is silent
        // The tone is still type 23's, so the notice set no new source.
        assertEquals(R.raw.tenant_publish_message, toneRes())
    }

    @Test
    fun anOpenedNotificationOpensItsScreen() {
        // Each route holds the tapped notification's JSON, the screen it must open and, if given,
        // the int extra that screen gets: type 5 with status 4 opens WorkerOrderActivity with
        // state 2.
        val routes = listOf(
            Triple("""{"type":5,"status":4}""", WorkerOrderActivity::class.java, "state" to 2),
            Triple("""{"type":13}""", WorkerOrderActivity::class.java, "state" to 4),
            Triple("""{"type":10}""", WorkerOrderActivity::class.java, "state" to 0),
            Triple("""{"type":9}""", NewWorkerHomeActivity::class.java, null),
            Triple("""{"type":19}""", WorkerInfoActivity::class.java, null),
            Triple("""{"type":3}""", BossOrderActivity::class.java, "state" to 3),
            Triple("""{"type":25}""", MessageRecordActivity::class.java, "index" to 1))
        for ((extra, screen, arg) in routes) {
            push(JPushInterface.ACTION_NOTIFICATION_OPENED, extra)
            // nextStartedActivity takes the intent off Robolectric's queue, so each tap is checked
            // alone.
            val opened = shadowOf(app).nextStartedActivity
            assertEquals(extra, screen.name, opened.component!!.className)
            // The default -1 makes a missing extra fail, as every expected value is 0 or more.
            if (arg != null) assertEquals(extra, arg.second, opened.getIntExtra(arg.first, -1))
            assertNull(extra, shadowOf(app).nextStartedActivity) // one screen per tap
        }
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "not json")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun afterLogInThePushAliasIsSetAndTheLocationServiceGetsTheUser() {
        TestSupport.loginAs(2)
        // The JPushInterface here keeps the alias in a private static field; reflection reads what
        // log-in passed to setAlias.
        val alias = JPushInterface::class.java.getDeclaredField("alias").apply { isAccessible = true }.get(null)
        assertEquals(WorkerFlow.myId(), alias)

        val service = Robolectric.buildService(GPSService::class.java).create().get()
        Robolectric.buildActivity(NewHomeActivity::class.java).setup()
        val started = shadowOf(app).nextStartedService
        assertEquals(GPSService::class.java.name, started.component!!.className)
        shadowOf(Looper.getMainLooper()).idle()
        // The user id and the stored user's area id are kept encrypted, while the token is kept as
        // it is.
        assertEquals(AESCryptUtil.encrypt(WorkerFlow.myId()), service.userId)
        assertEquals(AESCryptUtil.encrypt(MainApp.getPreferencesUtil().user.area_id.toString()), service.areaId)
        assertEquals(WorkerFlow.myToken(), service.token)

        assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1)) // kept running
        // A foreground notification shows that the start command put the service in the
        // foreground.
        assertNotNull(shadowOf(service).lastForegroundNotification)
    }
}
