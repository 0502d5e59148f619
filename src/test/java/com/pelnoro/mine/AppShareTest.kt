/*
 * Checks that sharing the app to WeChat Moments from the worker's mine page reaches the WeChat
 * SDK. The test starts the stub server, logs in as user type 2 and records outgoing WeChat
 * requests, then taps the share entry and the Moments button in the dialog. It then reads the
 * single recorded request: the transaction string is parsed back into a ShareBean, and the scene
 * and thumbnail bytes are checked.
 */
package com.pelnoro.mine

import android.view.View
import com.google.gson.Gson
import com.pelnoro.R
import com.pelnoro.TestSupport
import com.pelnoro.common.bean.ShareBean
import com.pelnoro.recordWeChat
import com.pelnoro.worker.activity.WorkerMineActivity
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Sharing the app to WeChat Moments from a mine page: the share, with the logo's thumbnail, reaches the WeChat SDK. */
@RunWith(RobolectricTestRunner::class)
class AppShareTest {
    @Test
    fun theAppIsSharedToMomentsFromTheMinePage() {
        TestSupport.server()
        TestSupport.loginAs(2)
        // Recording starts before any tap, so the request that the dialog button triggers is
        // captured in this list.
        val sent = recordWeChat()
        val mine = MineSupport.openMine(WorkerMineActivity::class.java)
        mine.findViewById<View>(R.id.tv_share).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.share_pengyouquan_button).performClick()
        // The dialog is already closed right after the tap, but the send may come later, which is
        // why the test waits before reading the list.
        assertFalse(dialog.isShowing)

        TestSupport.waitFor("the share handed to WeChat") { sent.isNotEmpty() }
        val req = sent.single() as SendMessageToWX.Req
        // The transaction string carries the ShareBean as JSON, so Gson turns it back into flag,
        // action and type for the comparison.
        val bean = Gson().fromJson(req.transaction, ShareBean::class.java)
        assertEquals(listOf<Any>(1, "share", 0), listOf<Any>(bean.flag, bean.action, bean.type))
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
        assertTrue(req.message.thumbData.isNotEmpty())
    }
}
