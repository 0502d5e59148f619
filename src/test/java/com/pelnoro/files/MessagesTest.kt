/*
 * Checks the message list and the chat screen against a local server. Other users are registered
 * and logged in on the server and send messages through the API with say; then the screens are
 * opened to show those messages. Pushes are delivered by calling MyReceiver.onReceive with JPush
 * intents, which either start the message list or refresh an open chat. Media are sent by
 * answering the chat's picker with a file Uri, and fetch reads the server's copy back so the bytes
 * can be compared.
 */
package com.pelnoro.files

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.google.gson.JsonParser
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.common.activity.ChatActivity
import com.pelnoro.common.activity.MessageRecordActivity
import com.pelnoro.common.activity.MessageUserInfoActivity
import com.pelnoro.common.push.MyReceiver
import com.pelnoro.common.util.AESCryptUtil
import com.pelnoro.files.DownloadsTest.Companion.row
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jobs: the message list (badge, sender's info, delete) and chatting in text, image and video. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = TestSupport.server()
    }

    @Test
    fun messagesAreListedFromTheBadgeAndDeleted() {
        TestSupport.loginAs(1)
        // The id is read after login so that messages can be addressed to this user.
        val me = MainApp.getPreferencesUtil().user.user_id.toString()
        val (senderPhone, token) = registerAndLogIn(2)
        // Type "0" here and type "1" below keep two kinds of conversation apart; the recruitment
        // push opens the type "1" list.
        say(token, me, "配件还有货吗", "0")

        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        // The badge is filled after a request, so the test waits until it shows the one unread
        // message.
        TestSupport.waitFor("badge") { home.findViewById<TextView>(R.id.tv_message_num).text.toString() == "1" }
        home.findViewById<View>(R.id.layout_message_num).performClick()
        val records = Robolectric.buildActivity(MessageRecordActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        TestSupport.waitFor("conversation") { records.list.isNotEmpty() }
        assertEquals(1, records.list.size)
        val item = row(records.findViewById(R.id.recyclerView), 0)
        assertEquals("1", item.findViewById<TextView>(R.id.tv_message_num).text.toString())

        item.findViewById<View>(R.id.iv_avatar).performClick()
        // The sender's info screen starts after a request, so the test peeks until the intent is
        // queued.
        TestSupport.waitFor("sender's info") { shadowOf(records).peekNextStartedActivity() != null }
        val info = Robolectric.buildActivity(MessageUserInfoActivity::class.java, shadowOf(records).nextStartedActivity).setup().get()
        assertEquals(senderPhone, info.findViewById<TextView>(R.id.tv_phone).text.toString())

        item.findViewById<View>(R.id.tv_message_del).performClick()
        TestSupport.waitFor("deleted") { records.list.isEmpty() }
        // A fresh list screen, given time to load, is still empty, so the delete reached the
        // server and not only the list on screen.
        val again = Robolectric.buildActivity(MessageRecordActivity::class.java).setup().get()
        TestSupport.settle(500)
        assertTrue(again.list.isEmpty())
    }

    @Test
    fun theListNeedsALoginAndKeepsPartsAndRecruitmentApart() {
        // With no login, the message entry leads to the login screen.
        val guestHome = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        guestHome.findViewById<View>(R.id.layout_message_num).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(guestHome).nextStartedActivity.component!!.className)

        TestSupport.loginAs(3)
        val me = MainApp.getPreferencesUtil().user.user_id.toString()
        val (_, parts) = registerAndLogIn(1)
        val (_, recruiter) = registerAndLogIn(1)
        say(parts, me, "配件消息", "0")
        say(recruiter, me, "招聘消息", "1")
        // The recruiter is the sender of the type "1" message addressed to this user.
        val recruiterId = ServerPeek.table(server, "messages").values.first { it.s("accept_id") == me && it.s("type") == "1" }.s("send_id")

        // a recruitment push (type 25) opens the recruitment tab
        MyReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
            .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":25}"))
        // The receiver starts the list from the application context, so the intent is taken from
        // the application's queue.
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val records = Robolectric.buildActivity(MessageRecordActivity::class.java, opened).setup().get()
        TestSupport.waitFor("recruitment") { records.list.isNotEmpty() }
        assertEquals(listOf(recruiterId), records.list.map { it.chat_id })

        val tabs = records.findViewById<ViewGroup>(R.id.tabLayout)
        // The first tab holds the other kind; the wait ends once the list has been reloaded with a
        // conversation other than the recruiter's.
        tabs.getChildAt(0).performClick()
        TestSupport.waitFor("parts") { records.list.isNotEmpty() && records.list[0].chat_id != recruiterId }
        assertEquals(1, records.list.size)
    }

    @Test
    fun aChatCarriesTextImageAndVideoAndPushesRefreshIt() {
        TestSupport.loginAs(1)
        val me = MainApp.getPreferencesUtil().user.user_id.toString()
        val (_, token) = registerAndLogIn(2)
        say(token, me, "你好，吊篮坏了", "0")
        // The sender of the message just sent is the other side, and becomes the chat's accept_id.
        val other = ServerPeek.table(server, "messages").values.first { it.s("accept_id") == me }.s("send_id")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val intent = Intent(RuntimeEnvironment.getApplication(), ChatActivity::class.java)
            .putExtra("type", "0").putExtra("accept_id", other).putExtra("name", "技师")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        // The chat loads the one message already sent before anything is typed.
        TestSupport.waitFor("conversation") { chat.list.size == 1 }

        chat.findViewById<EditText>(R.id.et_text).setText("马上到")
        chat.findViewById<View>(R.id.tv_send).performClick()
        TestSupport.waitFor("reply") { chat.list.size == 2 }
        assertEquals(listOf("你好，吊篮坏了", "马上到"), chat.list.map { it.content })
        assertEquals(me, chat.list[1].user_id)

        val picture = pick(chat, R.id.iv_add_image, "photo.png", byteArrayOf(1, 2, 3, 4))
        TestSupport.waitFor("image") { chat.list.size == 3 }
        assertArrayEquals(picture, fetch(chat.list[2].image))

        // 2048 bytes that count up and wrap past 127 to -128, so the comparison covers every byte
        // value.
        val clip = pick(chat, R.id.iv_add_video, "clip.mp4", ByteArray(2048) { it.toByte() })
        TestSupport.waitFor("video") { chat.list.size == 4 }
        assertArrayEquals(clip, fetch(chat.list[3].video))
        val stored = ServerPeek.table(server, "messages").values.filter { it.s("send_id") == me && it.s("accept_id") == other }
        // Text, image and video each stored one message from this user to the other.
        assertEquals(3, stored.size)

        // the other side writes again; the chat push (type 24) refreshes the open chat
        say(token, me, "好的", "0")
        // Type 24 with count 1 makes the open chat reload, which brings in the message sent just
        // before.
        MyReceiver().onReceive(RuntimeEnvironment.getApplication(), Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
            .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":24,\"count\":1}"))
        TestSupport.waitFor("pushed message") { chat.list.size == 5 }
        assertEquals("好的", chat.list[4].content)
    }

    /** Clicks [button], answers the picker with a file:// Uri of a file holding [bytes]; returns them. */
    private fun pick(chat: Activity, button: Int, name: String, bytes: ByteArray): ByteArray {
        chat.findViewById<View>(button).performClick()
        val request = shadowOf(chat).nextStartedActivityForResult
        val file = File(chat.cacheDir, name).apply { writeBytes(bytes) }
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return bytes
    }

    /**
     * Only the path of the stored URL is kept and requested at the local server's port.
     */
    private fun fetch(url: String): ByteArray {
        val path = Uri.parse(url).path
        val request = Request.Builder().url("http://127.0.0.1:${server.port()}$path").build()
        OkHttpClient().newCall(request).execute().use { return it.body()!!.bytes() }
    }

    /** Registers a user of [type] and logs in on the server as them; returns phone and token. */
    private fun registerAndLogIn(type: Int): Pair<String, String> {
        val phone = TestSupport.register(type)
        val answer = TestSupport.post("index/login", mapOf("username" to AESCryptUtil.encrypt(phone)!!,
            "password" to AESCryptUtil.encrypt("secret1")!!))
        // Logs in with the same password as BossSteps.user and reads the token from
        // result.login_token of the answer.
        return phone to JsonParser().parse(answer).asJsonObject.getAsJsonObject("result").get("login_token").asString
    }

    /** The user of [token] sends [text] to user [to] in a conversation of [type]. */
    private fun say(token: String, to: String, text: String, type: String) {
        val answer = TestSupport.post("message/add", mapOf("token" to token, "accept_id" to to, "content" to text, "type" to type))
        // The answer is the failure message, so a refused send shows what the server said.
        assertTrue(answer, answer.contains("\"status\":true"))
    }
}
