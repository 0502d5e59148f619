/*
 * Drives the parts-market and published-info screens under Robolectric against the stub server.
 * Each test logs in, seeds rows through PartsKit.seed, then builds each screen from the intent the
 * previous screen started. It then waits until the list adapter's data shows or hides the seeded
 * labels. Filters are judged by which seeded labels remain. Row buttons are judged by the intents
 * they start or by the counters they bump in the server's publish table. The titles helper reads
 * each adapter's items by reflection, so every list check depends on BaseQuickAdapter keeping its
 * data in a field named mData.
 */
package com.pelnoro.parts

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.pelnoro.MainApp
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.common.activity.ChatActivity
import com.pelnoro.common.activity.FindPartsActivity
import com.pelnoro.common.activity.ManufacturerActivity
import com.pelnoro.common.activity.MoreClassifyActivity
import com.pelnoro.common.activity.MyPublishActivity
import com.pelnoro.common.activity.NewPartsListActivity
import com.pelnoro.common.activity.OtherEditActivity
import com.pelnoro.common.activity.PartsListActivity
import com.pelnoro.common.activity.PublishDetailActivity
import com.pelnoro.common.activity.PublishListActivity
import com.pelnoro.common.bean.DemandInfo
import com.pelnoro.common.fragment.MyPublishFragment
import com.pelnoro.common.fragment.PublishFragment
import com.pelnoro.home.activity.NewHomeActivity
import com.chad.library.adapter.base.BaseQuickAdapter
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
import org.robolectric.shadows.ShadowToast

/** Jobs 1-4 and 8-10: browsing the parts market and the published info, details, my published items. */
@RunWith(RobolectricTestRunner::class)
class MarketJobsTest {
    /**
     * Runs before every test, so the stub server exists before any activity is built.
     */
    @Before
    fun setUp() {
        TestSupport.server()
        // Grants location and storage permissions up front, so any screen that checks them finds
        // them already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Seeds a type 4 row (a part) with a fixed price, unit, contact, phone and image; only the
     * title, category, place, new/old flag and key word vary. PartsKit.seed finds the new row by
     * its title, so callers pass a title from PartsKit.unique.
     */
    private fun part(title: String, cat: String, province: String, city: String, newOld: String, keyWord: String = "") =
        PartsKit.seed(mapOf("type" to "4", "title" to title, "cat_id" to cat, "goods_province" to province, "goods_city" to city,
            "parts_new_old" to newOld, "price_type" to "1", "unit_price" to "100", "unit" to "个", "contacts" to "张三",
            "phone" to "13900001111", "validity_date" to "0", "key_word" to keyWord,
            "image" to "[\"http://app.example/website/images/p.png\"]"))

    /**
     * Seeds a published-info row of the given type with fixed content, equipment and floor values.
     * Info rows are told apart by address rather than title, so callers make the address unique.
     */
    private fun info(type: String, address: String, province: String, city: String) =
        PartsKit.seed(mapOf("type" to type, "address" to address, "province" to province, "city" to city, "price_type" to "2",
            "content" to "需要吊篮", "contacts" to "李四", "phone" to "13900002222", "validity_date" to "0",
            "equipment" to "3", "floor_height" to "12", "image" to "[\"http://app.example/website/images/p.png\"]"))

    /**
     * Maps each DemandInfo in the adapter's private mData to its label: the title for type 4 parts
     * and the address for every other type. This matches which field part and info make unique, so
     * one helper serves both kinds of list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun titles(adapter: BaseQuickAdapter<*, *>) = (BaseQuickAdapter::class.java.getDeclaredField("mData").apply { isAccessible = true }.get(adapter) as List<DemandInfo>).map { if (it.type == "4") it.title else it.address }

    /**
     * Seeds a new part in category 21 in Nanjing and an old part in category 41 in Beijing. It
     * then narrows the list three ways: by category tab, by condition and by city. Each time the
     * matching part must stay and the other must go.
     */
    @Test
    fun partsAreBrowsedByCategoryConditionAndCity() {
        TestSupport.loginAs(3)
        val lift = part(PartsKit.unique("提升机"), "21", "江苏省", "南京市", "1")
        val rope = part(PartsKit.unique("钢丝绳"), "41", "北京市", "北京市", "2")
        val liftTitle = PartsKit.item(lift)!!.s("title")
        val ropeTitle = PartsKit.item(rope)!!.s("title")
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.layout_parts).performClick()
        // Builds the list from the intent the home tap started, so the screen receives exactly the
        // extras home put on it.
        val a = Robolectric.buildActivity(NewPartsListActivity::class.java, PartsKit.started(home, NewPartsListActivity::class.java)).setup().get()
        // The list may also hold rows from other tests, so only containment of both seeded titles
        // is checked, not equality.
        TestSupport.waitFor("parts") { titles(a.adapter).containsAll(listOf(liftTitle, ropeTitle)) }

        val tabs = a.findViewById<ViewGroup>(R.id.tabLayout)
        // Category tabs arrive from the server, so the test waits until more than two exist before
        // it looks up one by its label.
        TestSupport.waitFor("categories") { tabs.childCount > 2 }
        PartsKit.text(tabs, "提升机").performClick()
        TestSupport.waitFor("提升机 only") { titles(a.adapter).contains(liftTitle) && !titles(a.adapter).contains(ropeTitle) }

        // Goes back to the all tab before the condition filter. Otherwise the old-only check would
        // also be narrowed by the category.
        PartsKit.text(tabs, "全部").performClick()
        TestSupport.quiet()
        a.header_view.findViewById<View>(R.id.tv_search).performClick()
        // The old option must keep the rope, seeded with newOld "2", and drop the hoist, seeded
        // with "1".
        a.mCirclePop.contentView.findViewById<View>(R.id.tv_old).performClick()
        TestSupport.waitFor("old only") { titles(a.adapter).contains(ropeTitle) && !titles(a.adapter).contains(liftTitle) }

        // Clears the condition filter so the city check below depends only on the city.
        a.mCirclePop.contentView.findViewById<View>(R.id.tv_all).performClick()
        TestSupport.quiet()
        // The city picker's first wheel is set to index 3 and the second to index 0 before
        // confirming.
        a.header_view.findViewById<View>(R.id.layout_city).performClick()
        PartsKit.pick(3, 0) // 江苏 - 南京 (after 全部)
        TestSupport.waitFor("南京 only") { titles(a.adapter).contains(liftTitle) && !titles(a.adapter).contains(ropeTitle) }
        // After the pick, the header also shows the chosen city.
        assertEquals("南京市", (a.header_view.findViewById<TextView>(R.id.tv_city)).text.toString())

        // The parts list has a header view at adapter position 0, so a data index maps to position
        // index + 1. For example, the hoist at data index 2 sits in row 3.
        val row = PartsKit.row(a.findViewById(R.id.recyclerView), titles(a.adapter).indexOf(liftTitle) + 1) // after the header
        row.findViewById<View>(R.id.layout_new).performClick()
        // Tapping the row body opens the detail screen for that row's order_id.
        assertEquals(lift, PartsKit.started(a, PublishDetailActivity::class.java).getStringExtra("order_id"))
        // The call button starts the dial intent straight away, so no wait is needed before
        // reading it.
        row.findViewById<View>(R.id.tv_call).performClick()
        val dial = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:13900001111", dial.data.toString())
    }

    /**
     * Searches by key word, which must return exactly the part carrying that word. Then it picks a
     * category in the vertical tabs of the more screen, which must return only parts of that
     * category.
     */
    @Test
    fun partsAreSearchedByKeyWordAndCategoriesPickedInTheVerticalTabs() {
        TestSupport.loginAs(3)
        val word = PartsKit.unique("关键")
        // Only this part carries the unique word as its key_word, so the search result can be
        // compared for equality.
        val foundId = part(PartsKit.unique("安全锁"), "31", "上海市", "上海市", "1", word)
        val found = PartsKit.item(foundId)!!.s("title")
        val other = PartsKit.item(part(PartsKit.unique("电机"), "52", "上海市", "上海市", "1"))!!.s("title")
        val list = Robolectric.buildActivity(NewPartsListActivity::class.java).setup().get()
        list.findViewById<EditText>(R.id.et_find).setText(word)
        // A key-down Enter on the search field is enough to start FindPartsActivity; that screen
        // is then built from the started intent.
        list.findViewById<EditText>(R.id.et_find).dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER))
        val find = Robolectric.buildActivity(FindPartsActivity::class.java, PartsKit.started(list, FindPartsActivity::class.java)).setup().get()
        val adapter = find.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
        TestSupport.waitFor("search") { titles(adapter) == listOf(found) }
        PartsKit.row(find.findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.btn_purchase).performClick()
        assertEquals(foundId, PartsKit.started(find, PublishDetailActivity::class.java).getStringExtra("order_id"))

        list.findViewById<View>(R.id.tv_more).performClick()
        val more = Robolectric.buildActivity(MoreClassifyActivity::class.java, PartsKit.started(list, MoreClassifyActivity::class.java)).setup().get()
        TestSupport.waitFor("tabs") { PartsKit.all(more.window.decorView, TextView::class.java).any { it.text.toString() == "电气配件" } }
        var tab: View = PartsKit.text(more.window.decorView, "电气配件")
        // The tab's label may not be clickable itself, so the loop climbs to the nearest ancestor
        // that has a click listener.
        while (!tab.hasOnClickListeners()) tab = tab.parent as View
        tab.performClick()
        PartsKit.row(more.findViewById<RecyclerView>(R.id.recyclerView), 1).performClick() // 电控箱, 电机
        val byCat = PartsKit.started(more, FindPartsActivity::class.java)
        // The chosen category reaches FindPartsActivity as the int extra cat_id, and 52 matches
        // the category of the second seeded part.
        assertEquals(52, byCat.getIntExtra("cat_id", 0))
        val find2 = Robolectric.buildActivity(FindPartsActivity::class.java, byCat).setup().get()
        val adapter2 = find2.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
        TestSupport.waitFor("by category") { titles(adapter2).contains(other) && !titles(adapter2).contains(found) }
    }

    /**
     * The shop is opened by the first account's user_id and must list only that account's part. A
     * second part is seeded after another loginAs(3), and it must not show up in this shop.
     */
    @Test
    fun aSuppliersShopListsItsParts() {
        TestSupport.loginAs(3)
        val seller = MainApp.getPreferencesUtil().user.user_id.toString()
        val mineId = part(PartsKit.unique("平台"), "12", "浙江省", "杭州市", "1")
        val mine = PartsKit.item(mineId)!!.s("title")
        TestSupport.loginAs(3)
        PartsKit.item(part(PartsKit.unique("平台"), "12", "浙江省", "杭州市", "1"))
        val shop = Robolectric.buildActivity(ManufacturerActivity::class.java, Intent().putExtra("store_id", seller)).setup().get()
        val adapter = shop.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
        TestSupport.waitFor("shop") { titles(adapter).isNotEmpty() }
        assertEquals(listOf(mine), titles(adapter))
        // The seller in this setup is not certified, so the badge shows the not-certified label.
        assertEquals("未认证", shop.findViewById<TextView>(R.id.tv_auth).text.toString())
        // The shop row opens the detail screen through its ll_content view.
        PartsKit.row(shop.findViewById(R.id.recyclerView), 0).findViewById<View>(R.id.ll_content).performClick()
        assertEquals(mineId, PartsKit.started(shop, PublishDetailActivity::class.java).getStringExtra("order_id"))
    }

    /**
     * A different user (loginAs(2)) opens the seller's part. Opening it once must raise view_num
     * to 1, and calling must raise phone_num to 1.
     */
    @Test
    fun aDetailShowsThePartAndCallsAndChatsWithTheSeller() {
        TestSupport.loginAs(3)
        val seller = MainApp.getPreferencesUtil().user.user_id.toString()
        val id = part(PartsKit.unique("电控箱"), "51", "江苏省", "苏州市", "1")
        TestSupport.loginAs(2)
        val a = Robolectric.buildActivity(PublishDetailActivity::class.java, Intent().putExtra("order_id", id)).setup().get()
        TestSupport.waitFor("detail") { a.findViewById<TextView>(R.id.tv_publish_title).text.toString() == PartsKit.item(id)!!.s("title") }
        // The screen joins province and city with two spaces.
        assertEquals("江苏省  苏州市", a.findViewById<TextView>(R.id.tv_city).text.toString())
        assertEquals("1", PartsKit.item(id)!!.s("view_num"))

        a.findViewById<View>(R.id.tv_call_phone).performClick()
        // Unlike the list row, the dial here has to be waited for. The stored phone_num is read
        // only after the dial has started.
        TestSupport.waitFor("dial") { shadowOf(a).peekNextStartedActivity()?.action == Intent.ACTION_DIAL }
        assertEquals("tel:13900001111", shadowOf(a).nextStartedActivity.data.toString())
        assertEquals("1", PartsKit.item(id)!!.s("phone_num"))

        a.findViewById<View>(R.id.tv_chat).performClick()
        val chat = shadowOf(a).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        // Chat opens ChatActivity addressed to the seller's user_id through accept_id.
        assertEquals(seller, chat.getStringExtra("accept_id"))
    }

    /**
     * Seeds two type 2 info rows in different cities. It checks that they show on the second tab
     * only, filters by city, then calls and opens one of them.
     */
    @Test
    fun publishedInfoIsBrowsedByTypeAndCityAndCalled() {
        TestSupport.loginAs(1)
        val here = PartsKit.unique("仓库")
        val there = PartsKit.unique("仓库")
        val id = info("2", here, "江苏省", "南京市")
        info("2", there, "北京市", "北京市")
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        home.findViewById<View>(R.id.layout_message).performClick()
        val a = Robolectric.buildActivity(PublishListActivity::class.java, PartsKit.started(home, PublishListActivity::class.java)).setup().get()
        // Type 2 info is expected under the second fragment; the first fragment must not list it.
        val lease = a.fragments[1] as PublishFragment
        val list = lease.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        TestSupport.waitFor("lease info") { titles(adapter).containsAll(listOf(here, there)) }
        assertFalse(titles((a.fragments[0] as PublishFragment).view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>).contains(here))

        // In this screen the title bar opens the city picker.
        a.findViewById<View>(R.id.tv_title).performClick()
        PartsKit.pick(3, 0) // 江苏 - 南京 (after 全部)
        TestSupport.waitFor("南京 only") { titles(adapter).contains(here) && !titles(adapter).contains(there) }

        // This list has no header, so the data index is used directly as the row position.
        val row = PartsKit.row(list, titles(adapter).indexOf(here))
        row.findViewById<View>(R.id.tv_call).performClick()
        TestSupport.waitFor("dial") { shadowOf(a).peekNextStartedActivity()?.action == Intent.ACTION_DIAL }
        // Calling from the row bumps the stored phone_num to 1, just as on the detail screen.
        assertEquals("1", PartsKit.item(id)!!.s("phone_num"))
        row.findViewById<View>(R.id.tv_detail).performClick()
        assertEquals(id, PartsKit.started(a, PublishDetailActivity::class.java).getStringExtra("order_id"))
    }

    /**
     * Takes one of the user's items offline, edits its content and deletes it, checking the server
     * row after each step.
     */
    @Test
    fun myPublishedItemsAreTakenOfflineEditedAndDeleted() {
        TestSupport.loginAs(1)
        val address = PartsKit.unique("工地")
        val id = info("1", address, "上海市", "上海市")
        val a = Robolectric.buildActivity(MyPublishActivity::class.java).setup().get()
        val f = a.fragments[0] as MyPublishFragment
        val list = f.view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // This user's list is expected to hold only the just-seeded item, so row 0 below is that
        // item throughout.
        TestSupport.waitFor("mine") { titles(f.adapter) == listOf(address) }

        PartsKit.row(list, 0).findViewById<View>(R.id.btn_downShelf).performClick()
        // Taking an item offline only happens after the confirmation dialog's positive button is
        // tapped.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor("offline") { PartsKit.item(id)!!.s("is_offline") == "1" }
        // The success toast comes from the server reply, so the test waits for it as well as for
        // is_offline.
        TestSupport.waitFor("the offline answer") { ShadowToast.getTextOfLatestToast() == "下架成功" }

        // The row stays listed after going offline, so it can still be edited.
        PartsKit.row(list, 0).findViewById<View>(R.id.btn_edit).performClick()
        val editIntent = shadowOf(a).nextStartedActivity
        assertEquals(OtherEditActivity::class.java.name, editIntent.component!!.className)
        val edit = Robolectric.buildActivity(OtherEditActivity::class.java, editIntent).setup().get()
        // The edit screen loads the item asynchronously; waiting for the building field to show
        // the address keeps the later setText from being overwritten by that load.
        TestSupport.waitFor("loaded") { edit.findViewById<EditText>(R.id.et_building).text.toString() == address }
        edit.findViewById<EditText>(R.id.et_content).setText("改为五台")
        edit.findViewById<View>(R.id.btn_publish).performClick()
        // The screen finishes once the save succeeds, and only then is the stored content checked.
        TestSupport.waitFor("saved") { edit.isFinishing }
        assertEquals("改为五台", PartsKit.item(id)!!.s("content"))

        // Deleting is also confirmed through a dialog. The server row must disappear, and then the
        // list must empty.
        PartsKit.row(list, 0).findViewById<View>(R.id.btn_delete).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor("deleted") { PartsKit.item(id) == null }
        TestSupport.waitFor("list emptied") { titles(f.adapter).isEmpty() }
    }

    /**
     * Seeds an old-condition part and checks that PartsListActivity still lists its title.
     */
    @Test
    fun theOlderPartsListStillListsPublishedInfo() {
        TestSupport.loginAs(1)
        val address = PartsKit.item(part(PartsKit.unique("旧列表"), "11", "上海市", "上海市", "2"))!!.s("title")
        val a = Robolectric.buildActivity(PartsListActivity::class.java).setup().get()
        val adapter = a.findViewById<RecyclerView>(R.id.recyclerView).adapter as BaseQuickAdapter<*, *>
        TestSupport.waitFor("list") { titles(adapter).contains(address) }
    }
}
