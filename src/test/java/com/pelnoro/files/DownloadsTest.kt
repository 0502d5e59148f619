/*
 * Covers the document screens end to end: finding a document through its category and downloading
 * it into the app's download folder, opening it or sharing it through the app's FileProvider, and
 * the case list with its chat and call buttons. Each check compares what the screens wrote or sent
 * with the server's rows, and with the bytes the server serves when served fetches them again over
 * HTTP. The companion's row lays a RecyclerView out so that an adapter position has a view;
 * MessagesTest imports it too. @Before clears FileProvider's static cache so that content URIs are
 * resolved against the current test's folder.
 */
package com.pelnoro.files

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.support.v4.content.FileProvider
import android.support.v7.widget.RecyclerView
import android.view.View
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.common.activity.CaseActivity
import com.pelnoro.common.activity.ChatActivity
import com.pelnoro.common.activity.DownloadInfoActivity
import com.pelnoro.common.activity.NewDownLoadActivity
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import okhttp3.OkHttpClient
import okhttp3.Request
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
import java.io.File

/** Jobs: browse and download documents, share one to WeChat, cases and customer service. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private lateinit var server: StubServer

    @Before
    fun start() {
        server = TestSupport.server()
        // FileProvider keeps the folders it resolved on first use; each test has its own files folder
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    @Test
    fun aDocumentIsDownloadedFromItsCategoryAndOpened() {
        // Type 2 is logged in and storage granted before the screens start, so the download meets
        // neither the login nor the permission refusal tested below.
        TestSupport.loginAs(2)
        grantStorage()
        // The first document that is not a case; the row is the server's own, so reading
        // download_num again after the download sees the server's new count.
        val doc = ServerPeek.table(server, "files").values.first { it.s("is_case") != "1" }
        val downloadsBefore = doc.d("download_num")

        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.layout_downLoad).performClick()
        val cats = Robolectric.buildActivity(NewDownLoadActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        TestSupport.waitFor("categories") { cats.list.isNotEmpty() }
        // Opens the category holding the document, found by its cat_id in the loaded category
        // list.
        row(cats.findViewById(R.id.recyclerView), cats.list.indexOfFirst { it.id == doc.s("cat_id") }).performClick()

        val info = Robolectric.buildActivity(DownloadInfoActivity::class.java, shadowOf(cats).nextStartedActivity).setup().get()
        TestSupport.waitFor("documents") { info.list.any { it.id == doc.s("id") } }
        val at = info.list.indexOfFirst { it.id == doc.s("id") }
        row(info.findViewById(R.id.recyclerView), at).findViewById<View>(R.id.tv_download).performClick()
        TestSupport.waitFor("download") { ShadowToast.getTextOfLatestToast() == "下载完成" }

        // The download is saved as the document's name plus the extension of its file_url, e.g.
        // name "a" with file_url "/f/b.pdf" gives "a.pdf".
        val file = File(MainApp.getSystemFilePath(info), doc.s("name") + "." + doc.s("file_url").substringAfterLast('.'))
        assertEquals(served(doc.s("file_url")), file.readText())
        // Exactly one more download is counted; the delta 0.0 makes the Double comparison exact.
        assertEquals(downloadsBefore + 1, doc.d("download_num"), 0.0)

        // The open button shows only once the download has finished, and the row is laid out again
        // on each poll so the check sees its current state.
        TestSupport.waitFor("open offered") {
            row(info.findViewById(R.id.recyclerView), at).findViewById<View>(R.id.tv_open).visibility == View.VISIBLE
        }
        row(info.findViewById(R.id.recyclerView), at).findViewById<View>(R.id.tv_open).performClick()
        val open = shadowOf(info).nextStartedActivity
        // Opening uses a content URI of the app's provider authority, and reading that URI back
        // through the resolver gives the downloaded file's text, so the URI points at that file.
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("content", open.data!!.scheme)
        assertEquals("com.pelnoro.updateProvider", open.data!!.authority)
        assertEquals(file.readText(), info.contentResolver.openInputStream(open.data!!)!!.bufferedReader().readText())
    }

    @Test
    fun downloadingNeedsALoginAndTheStoragePermission() {
        val doc = ServerPeek.table(server, "files").values.first { it.s("is_case") != "1" }
        val intent = Intent(RuntimeEnvironment.getApplication(), DownloadInfoActivity::class.java).putExtra("cat_id", doc.s("cat_id"))
        // No one is logged in yet, so the download click sends the user to the login screen
        // instead.
        val guest = Robolectric.buildActivity(DownloadInfoActivity::class.java, intent).setup().get()
        TestSupport.waitFor("documents") { guest.list.isNotEmpty() }
        row(guest.findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.tv_download).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)

        // Logged in now but without the storage permission, so the download is refused and the
        // download folder stays empty.
        TestSupport.loginAs(1)
        val user = Robolectric.buildActivity(DownloadInfoActivity::class.java, intent).setup().get()
        TestSupport.waitFor("documents") { user.list.isNotEmpty() }
        row(user.findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.tv_download).performClick()
        TestSupport.waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "拒绝了下载权限" }
        assertTrue(File(MainApp.getSystemFilePath(user)).list()!!.isEmpty())
    }

    @Test
    fun aDownloadedDocumentIsSharedToWeChat() {
        TestSupport.loginAs(2)
        val doc = ServerPeek.table(server, "files").values.first { it.s("is_case") != "1" }
        val app = RuntimeEnvironment.getApplication()
        // the state a finished download leaves: the document in the download folder
        val file = File(MainApp.getSystemFilePath(app), doc.s("name") + "." + doc.s("file_url").substringAfterLast('.'))
        file.writeText(served(doc.s("file_url")))
        // Makes the WeChat package appear installed, so the share can target it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

        val intent = Intent(app, DownloadInfoActivity::class.java).putExtra("cat_id", doc.s("cat_id"))
        val info = Robolectric.buildActivity(DownloadInfoActivity::class.java, intent).setup().get()
        TestSupport.waitFor("documents") { info.list.any { it.id == doc.s("id") } }
        val share = row(info.findViewById(R.id.recyclerView), info.list.indexOfFirst { it.id == doc.s("id") }).findViewById<View>(R.id.tv_share)
        assertEquals(View.VISIBLE, share.visibility)
        share.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Picking WeChat in the share dialog sends the file and must close the dialog.
        dialog.findViewById<View>(R.id.tv_wx).performClick()

        val sent = shadowOf(info).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        // The share is an ACTION_SEND aimed at the WeChat package, with the file in EXTRA_STREAM
        // as a content URI of the same provider.
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        val stream = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.pelnoro.updateProvider", stream.authority)
        assertEquals(file.readText(), app.contentResolver.openInputStream(stream)!!.bufferedReader().readText())
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun aCaseIsDownloadedAndCustomerServiceReached() {
        TestSupport.loginAs(1)
        grantStorage()
        val case = ServerPeek.table(server, "files").values.first { it.s("is_case") == "1" }
        val cats = Robolectric.buildActivity(NewDownLoadActivity::class.java).setup().get()
        cats.findViewById<View>(R.id.iv_case).performClick()
        val cases = Robolectric.buildActivity(CaseActivity::class.java, shadowOf(cats).nextStartedActivity).setup().get()
        TestSupport.waitFor("cases") { cases.list.any { it.id == case.s("id") } }
        val before = case.d("download_num")
        row(cases.findViewById(R.id.recyclerView), cases.list.indexOfFirst { it.id == case.s("id") })
            .findViewById<View>(R.id.tv_download).performClick()
        TestSupport.waitFor("download") { ShadowToast.getTextOfLatestToast() == "下载完成" }
        val file = File(MainApp.getSystemFilePath(cases), case.s("name") + "." + case.s("file_url").substringAfterLast('.'))
        assertEquals(served(case.s("file_url")), file.readText())
        assertEquals(before + 1, case.d("download_num"), 0.0)

        cases.findViewById<View>(R.id.btn_chat).performClick()
        // The chat screen starts only after a request comes back, so the test peeks, which leaves
        // the intent queued, and then takes it.
        TestSupport.waitFor("chat") { shadowOf(cases).peekNextStartedActivity() != null }
        val chat = shadowOf(cases).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // The customer-service user comes from settings row "1", and the chat must be opened with
        // that id as accept_id.
        val service = ServerPeek.table(server, "settings")["1"]!!.s("user_customer")
        assertTrue(service.isNotEmpty())
        assertEquals(service, chat.getStringExtra("accept_id"))

        cases.findViewById<View>(R.id.btn_call).performClick()
        assertEquals(Intent.ACTION_DIAL, shadowOf(cases).nextStartedActivity.action)
    }

    private fun grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** What the server serves at [url] (a document's file_url, a path on the server). */
    private fun served(url: String): String {
        val path = if (url.startsWith("/")) url else Uri.parse(url).path
        val request = Request.Builder().url("http://127.0.0.1:${server.port()}$path").build()
        // use closes the response once its body has been read as text.
        OkHttpClient().newCall(request).execute().use { return it.body()!!.string() }
    }


    companion object {
        /** The row view at [position], laid out. */
        fun row(list: RecyclerView, position: Int): View {
            // Runs pending main-looper work first, so the adapter's latest data is bound before
            // layout.
            shadowOf(Looper.getMainLooper()).idle()
            // The list is laid out 480 pixels wide and up to 20000 high, so holders exist for many
            // positions from the top; findViewHolderForAdapterPosition returns null for a position
            // that was not laid out, and the !! then fails the test.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 480, list.measuredHeight)
            return list.findViewHolderForAdapterPosition(position)!!.itemView
        }
    }
}
