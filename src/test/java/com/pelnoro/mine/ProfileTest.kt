/*
 * Walks through the profile editors: the launcher's nickname prompt that leads to the common info
 * screen, the boss's name and company form, the worker's identity form and the supplier
 * certification. Most forms are first submitted with a field missing, to check the toast that
 * refuses them, then filled in, with images supplied through MineSupport.answerPicker. Success is
 * checked in two ways: the screen either finishes or shows its success alert, and user/userinfo on
 * the server holds the new values.
 */
package com.pelnoro.mine

import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.TestSupport.waitFor
import com.pelnoro.boss.activity.BossInfoActivity
import com.pelnoro.boss.activity.BossMineActivity
import com.pelnoro.common.activity.ManufacturerAuthActivity
import com.pelnoro.common.activity.MineInfoActivity
import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.worker.activity.WorkerInfoActivity
import com.pelnoro.worker.activity.WorkerMineActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Editing the profile: nickname and avatar, the boss's company, the worker's identity, the supplier's certification. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * Every test gets the stub server plus the storage permission, because several screens pick
     * images.
     */
    @Before
    fun server() {
        TestSupport.server()
        MineSupport.grantStorage()
    }

    /**
     * Returns null until some alert has been shown.
     */
    private fun latestAlert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?

    private fun alertSays(text: String) = latestAlert()?.let { it.isShowing && shadowOf(it).message.toString() == text } == true

    @Test
    fun nicknamePromptLeadsToEditingNicknameAndAvatar() {
        val phone = TestSupport.loginAs(3)
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        // The prompt for a type-3 user appears asynchronously on the launcher, so the test waits
        // for that alert and its exact message.
        waitFor("the nickname prompt") { alertSays("为了保护您的个人隐私，请尽快完善您的昵称信息！") }
        latestAlert()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the click's work, so the info screen's start is queued before follow reads
        // it.
        shadowOf(Looper.getMainLooper()).idle()
        val info = MineSupport.follow(home, MineInfoActivity::class.java)
        waitFor("the profile") { info.findViewById<TextView>(R.id.tv_phone).text.toString() == phone }

        info.findViewById<View>(R.id.iv_avatar).performClick()
        MineSupport.answerPicker(info)
        waitFor("the avatar on the server") { MineSupport.me().get("avatar").asString.isNotEmpty() }

        info.findViewById<View>(R.id.tv_change_nickname).performClick()
        // With the nickname field empty, the tap only produces a refusing toast.
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast())
        info.findViewById<EditText>(R.id.et_nickname).setText("吊篮小王")
        info.findViewById<View>(R.id.tv_change_nickname).performClick()
        // Saving the nickname finishes the screen, and the server record then holds the new value.
        waitFor("the nickname saved") { info.isFinishing }
        assertEquals("吊篮小王", MineSupport.me().get("nick_name").asString)
    }

    @Test
    fun bossEditsNameCompanyAndAvatar() {
        val phone = TestSupport.loginAs(1)
        val mine = MineSupport.openMine(BossMineActivity::class.java)
        mine.findViewById<View>(R.id.tv_info).performClick()
        val info = MineSupport.follow(mine, BossInfoActivity::class.java)
        waitFor("the profile") { info.findViewById<TextView>(R.id.tv_phone).text.toString() == phone }

        info.findViewById<View>(R.id.iv_avatar).performClick()
        MineSupport.answerPicker(info)
        waitFor("the avatar on the server") { MineSupport.me().get("avatar").asString.isNotEmpty() }

        info.findViewById<EditText>(R.id.et_name).setText("王老板")
        info.findViewById<View>(R.id.btn_submit).performClick()
        // A name alone is refused, because the company is required too.
        assertEquals("请输入企业名称", ShadowToast.getTextOfLatestToast())
        info.findViewById<EditText>(R.id.et_company).setText("高空吊篮租赁有限公司")
        info.findViewById<View>(R.id.btn_submit).performClick()
        waitFor("the company saved") { info.isFinishing }
        val me = MineSupport.me()
        assertEquals("王老板", me.get("true_name").asString)
        assertEquals("高空吊篮租赁有限公司", me.get("company_name").asString)

        // opened again, the loaded profile is not a change of its own
        mine.findViewById<View>(R.id.tv_info).performClick()
        val again = MineSupport.follow(mine, BossInfoActivity::class.java)
        // The test waits until the saved name is loaded into the field before submitting.
        waitFor("the saved name") { again.findViewById<EditText>(R.id.et_name).text.toString() == "王老板" }
        again.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting fields that are unchanged is refused with a toast.
        assertEquals("认证资料未修改", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun workerSubmitsNameAndBothIdPhotos() {
        TestSupport.loginAs(2)
        val mine = MineSupport.openMine(WorkerMineActivity::class.java)
        mine.findViewById<View>(R.id.tv_info).performClick()
        val info = MineSupport.follow(mine, WorkerInfoActivity::class.java)
        waitFor("the check state") { info.findViewById<TextView>(R.id.tv_state).text.toString() == "未认证" }
        val submit = info.findViewById<View>(R.id.btn_submit)

        submit.performClick()
        // The checks run in order: first the name, then the front ID photo.
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast())
        info.findViewById<EditText>(R.id.et_name).setText("李师傅")
        submit.performClick()
        assertEquals("请选择身份证正面", ShadowToast.getTextOfLatestToast())

        info.findViewById<View>(R.id.layout_front).performClick()
        MineSupport.answerPicker(info, "front.png")
        info.findViewById<View>(R.id.layout_back).performClick()
        MineSupport.answerPicker(info, "back.png")
        // Uploads finish asynchronously. The activity keeps each uploaded name in idCard_front and
        // idCard_back, which the server later returns with a base prefix.
        waitFor("both photos uploaded") { info.idCard_front.isNotEmpty() && info.idCard_back.isNotEmpty() }

        submit.performClick()
        waitFor("the submission") { alertSays("提交成功，请耐心等待认证结果。") }
        val me = MineSupport.me()
        assertEquals("李师傅", me.get("true_name").asString)
        // the uploaded names, given back under the images base
        assertEquals("http://app.example/website/images/" + info.idCard_front, me.get("identity_zheng").asString)
        assertEquals("http://app.example/website/images/" + info.idCard_back, me.get("identity_fan").asString)
        // is_check becomes "1" once the identity is submitted.
        assertEquals("1", me.get("is_check").asString)
    }

    /** A new boss's supplier certification, opened from the mine page while still uncertified. */
    private fun uncertifiedSupplierAuth(): ManufacturerAuthActivity {
        // Logs in as type 1 because supplier certification is reached from the boss's mine page.
        TestSupport.loginAs(1)
        val mine = MineSupport.openMine(BossMineActivity::class.java)
        mine.findViewById<View>(R.id.tv_manufacturer).performClick()
        val auth = MineSupport.follow(mine, ManufacturerAuthActivity::class.java)
        waitFor("the check state") { auth.findViewById<TextView>(R.id.tv_state).text.toString() == "未认证" }
        return auth
    }

    @Test
    fun supplierSubmitsCertification() {
        val auth = uncertifiedSupplierAuth()
        val submit = auth.findViewById<View>(R.id.btn_submit)

        auth.findViewById<EditText>(R.id.et_company).setText("华东吊篮配件厂")
        submit.performClick()
        // With only the company name filled in, the licence is the field reported as missing.
        assertEquals("请上传营业执照", ShadowToast.getTextOfLatestToast())

        // Each image view gets its own pick, answered with a different file name, so the three
        // uploads are separate files.
        for ((id, name) in listOf(R.id.iv_license to "license.png", R.id.iv_idcard_front to "front.png", R.id.iv_idcard_back to "back.png")) {
            auth.findViewById<View>(id).performClick()
            MineSupport.answerPicker(auth, name)
        }
        // The wait continues until all three activity fields hold uploaded names.
        waitFor("the photos uploaded") { auth.license.isNotEmpty() && auth.idCard_front.isNotEmpty() && auth.idCard_back.isNotEmpty() }

        submit.performClick()
        waitFor("the submission") { alertSays("提交成功，请耐心等待认证结果。") }
        val me = MineSupport.me()
        assertEquals("华东吊篮配件厂", me.get("supply_name").asString)
        assertEquals("http://app.example/website/images/" + auth.license, me.get("supply_license").asString)
        assertEquals("1", me.get("is_supply_check").asString)
        // For the front ID photo, the test only checks that the value is not empty.
        assertTrue(me.get("supply_zheng").asString.isNotEmpty())
    }

    @Test
    fun supplierCertifiesWithNameAndLicenceOnly() {
        val auth = uncertifiedSupplierAuth()

        auth.findViewById<EditText>(R.id.et_company).setText("华东吊篮配件厂")
        auth.findViewById<View>(R.id.iv_license).performClick()
        MineSupport.answerPicker(auth, "license.png")
        waitFor("the licence uploaded") { auth.license.isNotEmpty() }

        auth.findViewById<View>(R.id.btn_submit).performClick()
        waitFor("the submission") { alertSays("提交成功，请耐心等待认证结果。") }
        val me = MineSupport.me()
        assertEquals("华东吊篮配件厂", me.get("supply_name").asString)
        assertEquals("http://app.example/website/images/" + auth.license, me.get("supply_license").asString)
        // Without ID photos, supply_zheng stays empty, yet the certification is still marked
        // submitted. So a name and a licence are enough.
        assertEquals("", me.get("supply_zheng").asString)
        assertEquals("1", me.get("is_supply_check").asString)
    }
}
