/*
 * Drives the recruitment screens under Robolectric against the StubServer fetched before each
 * test. Every test logs in through TestSupport as user type 1 or 2. Most seed job ads (type 1) or
 * job-wanted posts (type 2) straight over the server API with addJob, then build activities, tap
 * their views and check both the lists on screen and the rows in the server's jobs table. Lists
 * are read only after a forced measure and layout, and asynchronous results are polled with
 * waitFor rather than asserted at once. Each hop to a new screen is followed by building that
 * activity from the intent the previous one started.
 */
package com.pelnoro.recruitment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.TestSupport.post
import com.pelnoro.TestSupport.waitFor
import com.pelnoro.common.activity.ChatActivity
import com.pelnoro.common.activity.MineInfoActivity
import com.pelnoro.common.activity.MyRecruitActivity
import com.pelnoro.common.util.OnMultiClickListener
import com.pelnoro.home.activity.LoginActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.recruitment.activity.AddPersonActivity
import com.pelnoro.recruitment.activity.EditJobWantedActivity
import com.pelnoro.recruitment.activity.EditRecruitActivity
import com.pelnoro.recruitment.activity.JobWantedDeatilActivity
import com.pelnoro.recruitment.activity.PublishJobWantedActivity
import com.pelnoro.recruitment.activity.PublishRecruitActivity
import com.pelnoro.recruitment.activity.RecruitScreenDialogActivity
import com.pelnoro.recruitment.activity.RecruitmentDetailActivity
import com.pelnoro.recruitment.activity.RecruitmentHomeActivity
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** Recruitment: job ads (type 1) and job-wanted posts (type 2), browsed, filtered, posted and managed. */
@RunWith(RobolectricTestRunner::class)
class RecruitmentTest {
    /**
     * Reassigned before every test; the helpers read its tables through ServerPeek, and one test
     * builds an image URL from its port.
     */
    private lateinit var server: StubServer

    /**
     * Runs before each test, so helpers and assertions always use the server that TestSupport
     * hands out for this test.
     */
    @Before
    fun server() {
        server = TestSupport.server()
    }

    // ---- helpers ----

    private fun token(): String = MainApp.getPreferencesUtil().user.login_token

    /**
     * ServerPeek.table copies the map under the server's lock, so each call is a fresh snapshot
     * and waitFor lambdas see new rows on every poll. The Row objects are the server's own, so
     * writing into one changes what the server serves.
     */
    private fun jobs(): Map<String, StubServer.Row> = ServerPeek.table(server, "jobs")

    /**
     * Returns null when no row has this title, which the publish-rules test uses to prove nothing
     * was stored. If titles repeat, the first row in table order wins.
     */
    private fun jobByTitle(title: String): StubServer.Row? = jobs().values.firstOrNull { it.s("title") == title }

    /** Posts a job ad (type 1) or job-wanted post (type 2) as the logged-in user, as the app's publish screens send it. */
    private fun addJob(type: Int, title: String, vararg extra: Pair<String, String>): String {
        // Defaults describe a Beijing post paid 6000 to 8000 with three years of repair
        // experience. The extra pairs are applied afterwards with putAll, so any of them replaces
        // the default of the same key. For example, "token" to worker posts as a different user,
        // and "validity_date" to "3" gives the short validity the expired-post test needs.
        val params = mutableMapOf("token" to token(), "type" to "$type", "title" to title, "province" to "北京市",
            "city" to "北京市", "area" to "东城区", "price_type" to "1", "job_benefits_low" to "6000",
            "job_benefits_high" to "8000", "exper_require" to "1-3年", "validity_date" to "0", "is_show" to "1",
            "recruit_number" to "2", "address" to "东城区东直门1号", "work_exper" to "三年吊篮维修", "shield_word" to "[]")
        params.putAll(extra)
        // The reply is not parsed for an id; the id comes from looking the title up in the server
        // table, so the title must be unique, and the !! throws if the add was refused.
        post("job/add", params)
        return jobByTitle(title)!!.s("id")
    }

    /** Lays the list out and gives its rows (item views holding [textId]). */
    private fun rows(rv: RecyclerView, textId: Int = R.id.tv_name): List<View> {
        // An exact 1080 by 40000 size makes the RecyclerView attach every row of these short lists
        // at once. Only attached children are returned, so a row beyond that height would be
        // missing.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 40000)
        // Keeps only item views that contain textId, dropping other children such as headers, in
        // top-to-bottom layout order.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.filter { it.findViewById<View>(textId) != null }
    }

    private fun texts(rv: RecyclerView, textId: Int = R.id.tv_name): List<String> =
        rows(rv, textId).map { it.findViewById<TextView>(textId).text.toString() }

    /**
     * Throws when no row shows this text, so callers first waitFor the list to contain it.
     */
    private fun row(rv: RecyclerView, text: String, textId: Int = R.id.tv_name): View =
        rows(rv, textId).first { it.findViewById<TextView>(textId).text.toString() == text }

    /**
     * Takes the first fragment that has a view and assumes its layout holds R.id.recyclerView.
     * Screens with several list fragments need a direct lookup instead, as the job-wanted
     * management test does.
     */
    private fun listIn(activity: Activity): RecyclerView {
        // lets the screen's first page come back, as it does before a user can type: a later one could overtake a search
        TestSupport.quiet()
        return (activity as android.support.v4.app.FragmentActivity).supportFragmentManager.fragments
            .first { it.view != null }.view!!.findViewById(R.id.recyclerView)
    }

    /**
     * Depth-first flattening that includes the group itself, so dialogs can be searched for
     * pickers and buttons without knowing their layout.
     */
    private fun views(v: View): List<View> =
        if (v is ViewGroup) listOf(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOf(v)

    /** Picks these wheel positions in the option picker showing now and confirms. */
    private fun pick(vararg positions: Int) {
        // Uses whichever dialog opened last, so callers must make sure the intended picker is
        // showing. Wheels are taken in view-tree order, so pick(0, 0, 2) sets the first, second
        // and third wheels; wheels not named keep their positions. The dialog is closed by the
        // button whose text matches, not by id.
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val all = views(dialog.window!!.decorView)
        val wheels = all.filterIsInstance<NumberPicker>()
        positions.forEachIndexed { i, p -> wheels[i].value = p }
        all.filterIsInstance<TextView>().first { it.text.toString() == "确定" }.performClick()
    }

    /** A tap on an OnMultiClickListener button, more than its one second after the last tap anywhere. */
    private fun click(v: View) {
        // lastClickTime is a static field, hence the null receiver. Setting it to 0 puts the last
        // tap far in the past, so the throttle lets this tap through even when the test taps
        // submit several times within a second.
        OnMultiClickListener::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        v.performClick()
    }

    /**
     * Presses the positive button of the newest AlertDialog; the offline and delete buttons ask
     * for this confirmation before calling the server.
     */
    private fun confirm() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Null until a toast has been shown. Because only the newest text is reported, a wait for one
     * message passes only once it is the latest.
     */
    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Only a key-down ENTER is dispatched; the search fields start their query on it, not on the
     * text change alone.
     */
    private fun enter(et: EditText, text: String) {
        et.setText(text)
        et.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
    }

    // ---- jobs ----

    @Test
    fun browseJobAdsFromTheHomeTileAndSearchByTitle() {
        // Ads are seeded as type 1 and browsed as type 2, so the listing is seen by another
        // account. The second ad makes sure the list holds more than one row before the search
        // narrows it.
        TestSupport.loginAs(1)
        val title = "吊篮安装工" + TestSupport.newPhone()
        addJob(1, title)
        addJob(1, "吊篮司机" + TestSupport.newPhone())
        TestSupport.loginAs(2)

        // Starts from the home tile, checks the target class, and then builds that screen from the
        // very intent started, so any extras the tile sets carry over.
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.iv_recruitment).performClick()
        val started = shadowOf(home).nextStartedActivity
        assertEquals(RecruitmentHomeActivity::class.java.name, started.component!!.className)
        val screen = Robolectric.buildActivity(RecruitmentHomeActivity::class.java, started).setup().get()
        assertEquals("招聘信息", screen.findViewById<TextView>(R.id.tv_center_title).text.toString())
        val list = listIn(screen)
        waitFor("job ads") { texts(list).contains(title) }
        assertTrue(texts(list).size > 1)

        enter(screen.findViewById(R.id.et_find), title)
        // The search leaves exactly one row. Its price is the addJob defaults 6000 and 8000 shown
        // as a range.
        waitFor("search by title") { texts(list) == listOf(title) }
        assertEquals("6000—8000", row(list, title).findViewById<TextView>(R.id.tv_price).text.toString())
    }

    @Test
    fun filterScreenNarrowsTheJobWantedList() {
        TestSupport.loginAs(2)
        val tag = TestSupport.newPhone()
        // All three posts share the tag. Only the first is both in Beijing (the default) and 3-5年:
        // the second fails on city and the third on experience. So after filtering, only the first
        // should remain.
        addJob(2, "吊篮维修$tag", "exper_require" to "3-5年", "job_benefits_low" to "7000", "job_benefits_high" to "9000")
        addJob(2, "吊篮安装$tag", "province" to "江苏省", "city" to "南京市", "exper_require" to "3-5年")
        addJob(2, "吊篮司机$tag", "exper_require" to "1-3年")
        TestSupport.loginAs(1)

        // Opens the recruitment home directly with the extras the home tile would pass, here as
        // user type 1 viewing job-wanted posts.
        val home = Robolectric.buildActivity(RecruitmentHomeActivity::class.java,
            Intent().putExtra("user_type", 1).putExtra("is_supply_check", 0)).setup().get()
        val list = listIn(home)
        // The tag search limits the list to the three seeded posts before any filter is applied.
        enter(home.findViewById(R.id.et_find), tag)
        waitFor("the three posts") { texts(list, R.id.tv_title).size == 3 }

        home.findViewById<View>(R.id.tv_screen).performClick()
        // No activity result is handed back to the home screen here; the wait below relies on the
        // list picking up the filter once the filter screen commits and finishes.
        val filter = Robolectric.buildActivity(RecruitScreenDialogActivity::class.java,
            shadowOf(home).nextStartedActivity).setup().get()
        val tags = filter.findViewById<RecyclerView>(R.id.recyclerView)
        // The experience tags load asynchronously, so they are awaited before the tag row is
        // tapped.
        waitFor("experience tags") { texts(tags, R.id.rb_tag).contains("3-5年") }
        row(tags, "3-5年", R.id.rb_tag).performClick()
        filter.findViewById<View>(R.id.tv_city).performClick()
        pick(1) // 北京 (after 全国)
        assertEquals("城市选择：北京市", filter.findViewById<TextView>(R.id.tv_city).text.toString())
        filter.findViewById<EditText>(R.id.et_price).setText("6500")
        filter.findViewById<View>(R.id.btn_commit).performClick()
        assertTrue(filter.isFinishing)

        waitFor("the filtered list") { texts(list, R.id.tv_title) == listOf("吊篮维修$tag") }
    }

    @Test
    fun jobAdDetailCountsTheCallAndOpensTheChat() {
        // loginAs returns the new user's phone, which the dialer intent must carry, and the user
        // id is the chat target checked at the end.
        val bossPhone = TestSupport.loginAs(1)
        val bossId = MainApp.getPreferencesUtil().user.user_id.toString()
        val title = "高空作业" + TestSupport.newPhone()
        addJob(1, title)
        TestSupport.loginAs(2)

        val home = Robolectric.buildActivity(RecruitmentHomeActivity::class.java,
            Intent().putExtra("user_type", 2).putExtra("is_supply_check", 0)).setup().get()
        val list = listIn(home)
        enter(home.findViewById(R.id.et_find), title)
        waitFor("the ad") { texts(list) == listOf(title) }
        row(list, title).performClick()
        val opened = shadowOf(home).nextStartedActivity
        assertEquals(RecruitmentDetailActivity::class.java.name, opened.component!!.className)

        val detail = Robolectric.buildActivity(RecruitmentDetailActivity::class.java, opened).setup().get()
        waitFor("the detail") { detail.findViewById<TextView>(R.id.tv_position_name).text.toString() == title }
        assertEquals("2人", detail.findViewById<TextView>(R.id.tv_info).text.toString())
        assertEquals("北京市 北京市 东城区", detail.findViewById<TextView>(R.id.tv_work_address).text.toString())

        // The dial intent is only awaited, not expected at once. The server's phone_num counter
        // goes from "0" (as the guest test shows for an untouched ad) to "1".
        detail.findViewById<View>(R.id.btn_phone).performClick()
        waitFor("the dialer") { shadowOf(detail).peekNextStartedActivity() != null }
        val dial = shadowOf(detail).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:$bossPhone", dial.data.toString())
        assertEquals("1", jobByTitle(title)!!.s("phone_num"))

        // The chat is opened with the ad owner's user id as accept_id.
        detail.findViewById<View>(R.id.btn_chat).performClick()
        val chat = shadowOf(detail).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(bossId, chat.getStringExtra("accept_id"))
    }

    @Test
    fun bossPostsAJobAdHiddenFromACompanyWithAPicture() {
        // The first boss names his company and keeps his id. The second loginAs(1) is treated as a
        // different boss, whose ad is to be hidden from that company. The storage permission is
        // granted for the picture step.
        TestSupport.loginAs(1)
        val company = "鲁班吊篮" + TestSupport.newPhone()
        post("user/edituser", mapOf("token" to token(), "company_name" to company))
        val otherBossId = MainApp.getPreferencesUtil().user.user_id.toString()
        TestSupport.loginAs(1)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        val screen = Robolectric.buildActivity(PublishRecruitActivity::class.java).setup().get()
        val title = "吊篮安装工" + TestSupport.newPhone()
        screen.findViewById<EditText>(R.id.et_position_name).setText(title)
        screen.findViewById<EditText>(R.id.et_position_num).setText("5")
        screen.findViewById<View>(R.id.tv_work_address).performClick()
        pick(2) // 江苏 南京 玄武区
        screen.findViewById<EditText>(R.id.et_warehouse_address).setText("工业园区星湖街1号")
        screen.findViewById<EditText>(R.id.et_salary_lower).setText("7000")
        screen.findViewById<EditText>(R.id.et_salary_higher).setText("9000")
        screen.findViewById<View>(R.id.tv_work_experience).performClick()
        // The picker is awaited because pick reads the latest dialog and would otherwise act on
        // the address picker that was just confirmed.
        waitFor("the experience picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        pick(3) // 3-5年
        screen.findViewById<View>(R.id.tv_age).performClick()
        pick(0)
        screen.findViewById<EditText>(R.id.et_time_type).setText("30")

        // hide it from a company
        screen.findViewById<View>(R.id.tv_add_person).performClick()
        // The company picker and the publish screen are built as separate activities, so its
        // result has to be handed back with receiveResult, the way Robolectric tests feed results.
        val ask = shadowOf(screen).nextStartedActivityForResult
        val people = Robolectric.buildActivity(AddPersonActivity::class.java, ask.intent).setup().get()
        val companies = people.findViewById<RecyclerView>(R.id.recyclerView)
        enter(people.findViewById(R.id.et_find), company)
        waitFor("the company") { texts(companies, R.id.tv_company_name) == listOf(company) }
        // Ticking the row's checkbox selects the company, and tv_right returns the selection to
        // the publish screen.
        row(companies, company, R.id.tv_company_name).findViewById<CheckBox>(R.id.cb_checked).performClick()
        people.findViewById<View>(R.id.tv_right).performClick()
        shadowOf(screen).receiveResult(ask.intent, shadowOf(people).resultCode, shadowOf(people).resultIntent)
        assertEquals(listOf(company), texts(screen.findViewById(R.id.recyclerView), R.id.tv_tag))

        // and add a picture
        val pictures = screen.findViewById<RecyclerView>(R.id.tRecyclerView)
        // The last row of the picture list is taken as the add tile. Its result is a file Uri in
        // the cache directory holding four known bytes, so the upload can be checked byte for
        // byte.
        rows(pictures, R.id.iv_img).last().performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        val file = File(screen.cacheDir, "site.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))

        // Submitting goes through click so the throttle resets. Success opens the management
        // screen on tab index 0, the ads tab; a job-wanted post opens index 1.
        click(screen.findViewById(R.id.btn_submit))
        waitFor("publishing") { toast() == "发布成功" }
        val mine = shadowOf(screen).nextStartedActivity
        assertEquals(MyRecruitActivity::class.java.name, mine.component!!.className)
        assertEquals(0, mine.getIntExtra("index", -1))

        val job = jobByTitle(title)!!
        assertEquals("1", job.s("type"))
        // Fields are joined into one string so a single failing assertion shows every value.
        assertEquals("江苏省|南京市|玄武区|3-5年|5|30", listOf("province", "city", "area", "exper_require", "recruit_number", "validity_date").joinToString("|") { job.s(it) })
        // shield_word holds the hidden companies with their owners' ids, so the first boss's id
        // must appear in it.
        assertTrue(job.s("shield_word").contains(otherBossId))
        val images = job["image"] as List<*>
        assertEquals(1, images.size)
        // the uploaded name, served under the images base the recruit screens add
        val served = okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("http://hr.jobsite.example/website/images/${images[0]}").build()).execute()
        assertEquals(listOf<Byte>(1, 2, 3, 4), served.body()!!.bytes().toList())
    }

    @Test
    fun workerNamesHimselfThenPostsAJobWantedPost() {
        // The worker saves a nickname first. With the type extra "jobWanted", saving finishes the
        // info screen and starts the job-wanted publish screen.
        TestSupport.loginAs(2)
        val info = Robolectric.buildActivity(MineInfoActivity::class.java,
            Intent().putExtra("type", "jobWanted")).setup().get()
        info.findViewById<EditText>(R.id.et_nickname).setText("老王")
        info.findViewById<View>(R.id.tv_change_nickname).performClick()
        waitFor("the nickname") { info.isFinishing }
        val next = shadowOf(info).nextStartedActivity
        assertEquals(PublishJobWantedActivity::class.java.name, next.component!!.className)

        val screen = Robolectric.buildActivity(PublishJobWantedActivity::class.java, next).setup().get()
        val title = "吊篮维修工" + TestSupport.newPhone()
        screen.findViewById<EditText>(R.id.et_position_name).setText(title)
        screen.findViewById<View>(R.id.tv_work_address).performClick()
        pick(0, 0, 2) // 北京 北京 朝阳区
        screen.findViewById<View>(R.id.tv_work_experience).performClick()
        waitFor("the experience picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        pick(0) // 不限, shown as 无
        // Ticking the salary box makes the post negotiable, stored as price_type "2" and listed
        // under the negotiable label. The time box gives validity_date "0".
        screen.findViewById<CheckBox>(R.id.cb_salary_type).isChecked = true
        screen.findViewById<EditText>(R.id.et_work_undergo).setText("五年高空吊篮维修")
        screen.findViewById<CheckBox>(R.id.cb_time_type).isChecked = true
        click(screen.findViewById(R.id.btn_submit))
        waitFor("publishing") { toast() == "发布成功" }
        assertEquals(1, shadowOf(screen).nextStartedActivity.getIntExtra("index", -1))

        val job = jobByTitle(title)!!
        assertEquals("2|北京市|朝阳区|无|2|0|五年高空吊篮维修", listOf("type", "province", "area", "exper_require", "price_type", "validity_date", "work_exper").joinToString("|") { job.s(it) })

        // a boss sees it, negotiable, under the nickname
        TestSupport.loginAs(1)
        val home = Robolectric.buildActivity(RecruitmentHomeActivity::class.java,
            Intent().putExtra("user_type", 1).putExtra("is_supply_check", 0)).setup().get()
        val list = listIn(home)
        enter(home.findViewById(R.id.et_find), title)
        waitFor("the post") { texts(list, R.id.tv_title) == listOf(title) }
        assertEquals("老王", row(list, title, R.id.tv_title).findViewById<TextView>(R.id.tv_name).text.toString())
        assertEquals("面议", row(list, title, R.id.tv_title).findViewById<TextView>(R.id.tv_price).text.toString())
    }

    @Test
    fun bossTakesHisAdOfflineBackOnlineEditsAndDeletesIt() {
        TestSupport.loginAs(1)
        val title = "吊篮安装工" + TestSupport.newPhone()
        // image is sent as a JSON array string holding a URL on this server. The edit later must
        // keep the list exactly as it was.
        val picture = "http://127.0.0.1:${server.port()}/website/uploads/site.png"
        val id = addJob(1, title, "image" to "[\"$picture\"]")

        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, Intent().putExtra("index", 0)).setup().get()
        val list = listIn(mine)
        waitFor("my ads") { texts(list).contains(title) }
        assertEquals("展示中", row(list, title).findViewById<TextView>(R.id.tv_type).text.toString())

        // Going offline needs a confirmation and coming back online does not. Each step waits for
        // the server flag before checking the row's status text.
        row(list, title).findViewById<View>(R.id.btn_offShelf).performClick()
        confirm()
        waitFor("offline") { jobs()[id]!!.s("is_offline") == "1" }
        waitFor("shown offline") { row(list, title).findViewById<TextView>(R.id.tv_type).text.toString() == "已下架" }
        row(list, title).findViewById<View>(R.id.btn_online).performClick() // 上架
        waitFor("online") { jobs()[id]!!.s("is_offline") == "0" }

        waitFor("shown online") { row(list, title).findViewById<TextView>(R.id.tv_type).text.toString() == "展示中" }
        row(list, title).findViewById<View>(R.id.btn_edit).performClick()
        // The edit screen is built from the intent the management screen started, so it loads the
        // ad by whatever that intent carries.
        val edit = Robolectric.buildActivity(EditRecruitActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        val name = edit.findViewById<EditText>(R.id.et_position_name)
        waitFor("the ad to edit") { name.text.toString() == title }
        name.setText("$title（急）")
        click(edit.findViewById(R.id.tv_right))
        waitFor("saved") { toast() == "编辑成功" }
        assertEquals("$title（急）", jobs()[id]!!.s("title"))
        // The edit changed only the title; the image list must come back unchanged.
        assertEquals(listOf(picture), jobs()[id]!!["image"])

        // Deleting also asks for confirmation. The server table is checked before the list, so a
        // failure shows which side did not update.
        row(list, title).findViewById<View>(R.id.btn_delete).performClick()
        confirm()
        waitFor("deleted") { !jobs().containsKey(id) }
        waitFor("gone from the list") { !texts(list).contains(title) }
    }

    @Test
    fun workerTakesHisJobWantedPostOfflineAndEditsIt() {
        TestSupport.loginAs(2)
        val title = "吊篮维修工" + TestSupport.newPhone()
        val id = addJob(2, title)

        val mine = Robolectric.buildActivity(MyRecruitActivity::class.java, Intent().putExtra("index", 1)).setup().get()
        // The list is found by fragment type rather than through listIn, so the job-wanted tab's
        // list is used even if another fragment's view comes first.
        val list = (mine as android.support.v4.app.FragmentActivity).supportFragmentManager.fragments
            .first { it is com.pelnoro.common.fragment.MyJobWantedFragment }.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("my posts") { texts(list, R.id.tv_title).contains(title) }
        row(list, title, R.id.tv_title).findViewById<View>(R.id.btn_downShelf).performClick()
        confirm()
        waitFor("offline") { jobs()[id]!!.s("is_offline") == "1" }

        // On this list the offline state shows as the re-list button becoming visible, not as a
        // status text.
        waitFor("shown offline") { row(list, title, R.id.tv_title).findViewById<View>(R.id.btn_upShelf).visibility == View.VISIBLE }
        row(list, title, R.id.tv_title).findViewById<View>(R.id.btn_edit).performClick()
        val edit = Robolectric.buildActivity(EditJobWantedActivity::class.java, shadowOf(mine).nextStartedActivity).setup().get()
        // The edit screen is ready once it shows the addJob default experience text. The province
        // is checked afterwards to prove the edit kept fields it did not touch.
        waitFor("the post to edit") { edit.findViewById<EditText>(R.id.et_work_undergo).text.toString() == "三年吊篮维修" }
        edit.findViewById<EditText>(R.id.et_work_undergo).setText("四年吊篮维修")
        click(edit.findViewById(R.id.tv_right))
        waitFor("saved") { toast() == "编辑成功" }
        assertEquals("四年吊篮维修", jobs()[id]!!.s("work_exper"))
        assertEquals("北京市", jobs()[id]!!.s("province"))
    }

    // ---- rules ----

    @Test
    fun publishPromptsForAMissingFieldAndNeedsASalaryUnlessNegotiable() {
        // The checks run in order and stop at the first gap. An empty form fails on the position
        // name. With name, count, address and validity filled in, it fails on salary. Once the
        // post is negotiable, it fails on experience. No job is stored.
        TestSupport.loginAs(1)
        val screen = Robolectric.buildActivity(PublishRecruitActivity::class.java).setup().get()
        click(screen.findViewById(R.id.btn_submit))
        assertEquals("请输入职位名称", toast())

        val title = "吊篮司机" + TestSupport.newPhone()
        screen.findViewById<EditText>(R.id.et_position_name).setText(title)
        screen.findViewById<EditText>(R.id.et_position_num).setText("1")
        screen.findViewById<View>(R.id.tv_work_address).performClick()
        pick(0, 0, 0)
        screen.findViewById<EditText>(R.id.et_warehouse_address).setText("东城区1号")
        screen.findViewById<EditText>(R.id.et_time_type).setText("10")
        click(screen.findViewById(R.id.btn_submit))
        assertEquals("请设置薪资范围", toast())

        screen.findViewById<CheckBox>(R.id.cb_salary_type).isChecked = true
        click(screen.findViewById(R.id.btn_submit))
        assertEquals("选择经验要求", toast())
        assertTrue(jobByTitle(title) == null)
    }

    @Test
    fun anExpiredPostIsGreyedAndCannotBeCalled() {
        TestSupport.loginAs(2)
        val title = "吊篮维修工" + TestSupport.newPhone()
        // A validity of 3 is set, and add_ms is then written straight into the server's own row, 4
        // * 24 * 3600 * 1000 = 345,600,000 ms back, so the post is older than its validity.
        val id = addJob(2, title, "validity_date" to "3")
        jobs()[id]!!["add_ms"] = System.currentTimeMillis() - 4L * 24 * 3600 * 1000 // posted four days ago
        TestSupport.loginAs(1)

        val home = Robolectric.buildActivity(RecruitmentHomeActivity::class.java,
            Intent().putExtra("user_type", 1).putExtra("is_supply_check", 0)).setup().get()
        val list = listIn(home)
        enter(home.findViewById(R.id.et_find), title)
        waitFor("the post") { texts(list, R.id.tv_title) == listOf(title) }
        // An expired row shows its grey overlay and hides its buttons, yet it can still be opened.
        assertEquals(View.VISIBLE, row(list, title, R.id.tv_title).findViewById<View>(R.id.layout_content_gray).visibility)
        assertEquals(View.GONE, row(list, title, R.id.tv_title).findViewById<View>(R.id.layout_button).visibility)

        row(list, title, R.id.tv_title).performClick()
        val detail = Robolectric.buildActivity(JobWantedDeatilActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        waitFor("the detail") { detail.findViewById<TextView>(R.id.tv_position_name).text.toString() == "求职职位：$title" }
        // In the detail, the phone button refuses with a toast and starts no activity.
        detail.findViewById<View>(R.id.btn_phone).performClick()
        waitFor("the refusal") { toast() == "信息已过期，无法联系该用户。" }
        assertTrue(shadowOf(detail).nextStartedActivity == null)
    }

    @Test
    fun aPostIsHiddenFromTheCompaniesItNamesAndWhileOffline() {
        // The worker's token is kept so the posts can be made as the worker while the boss is
        // logged in. The first post shields this boss by id and company name, the second is taken
        // offline through job/offline, and only the third should reach the boss's list.
        TestSupport.loginAs(2)
        val worker = token()
        TestSupport.loginAs(1)
        post("user/edituser", mapOf("token" to token(), "company_name" to "华东高空"))
        val boss = MainApp.getPreferencesUtil().user.user_id.toString()
        val tag = TestSupport.newPhone()
        addJob(2, "吊篮维修$tag", "token" to worker, "shield_word" to "[{\"user_id\":\"$boss\",\"company_name\":\"华东高空\"}]")
        val offline = addJob(2, "吊篮安装$tag", "token" to worker)
        post("job/offline", mapOf("token" to worker, "id" to offline, "is_offline" to "1"))
        addJob(2, "吊篮司机$tag", "token" to worker)

        val home = Robolectric.buildActivity(RecruitmentHomeActivity::class.java,
            Intent().putExtra("user_type", 1).putExtra("is_supply_check", 0)).setup().get()
        val list = listIn(home)
        enter(home.findViewById(R.id.et_find), tag)
        waitFor("the posts he may see") { texts(list, R.id.tv_title) == listOf("吊篮司机$tag") }
    }

    @Test
    fun aGuestWhoCallsIsSentToLogIn() {
        TestSupport.loginAs(1)
        val id = addJob(1, "吊篮安装工" + TestSupport.newPhone())
        // Clearing the preferences logs the user out. The detail is then opened directly by id,
        // the phone button must lead to the login screen, and the call counter must stay at "0".
        MainApp.getPreferencesUtil().clean() // logged out
        val detail = Robolectric.buildActivity(RecruitmentDetailActivity::class.java, Intent().putExtra("id", id)).setup().get()
        detail.findViewById<View>(R.id.btn_phone).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
        assertEquals("0", jobs()[id]!!.s("phone_num"))
    }
}
