package com.pelnoro.parts

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.pelnoro.MainApp
import com.pelnoro.TestSupport
import com.pelnoro.stubserver.ServerPeek
import com.pelnoro.stubserver.StubServer
import org.junit.Assert.assertNotNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Small helpers for the parts and published-info tests. */
object PartsKit {
    private var n = 0

    /** A word no other test uses. */
    fun unique(prefix: String): String = prefix + System.nanoTime() % 1000000 + (n++)

    /** Publishes an item on the server as the logged-in user would; returns its order_id. */
    fun seed(params: Map<String, String>): String {
        val token = MainApp.getPreferencesUtil().user.login_token
        TestSupport.post("sdorder/add", params + ("token" to token))
        return rows("publish").last { it.s("title") == params["title"].orEmpty() && it.s("address") == params["address"].orEmpty() }.s("order_id")
    }

    fun rows(table: String): List<StubServer.Row> = ServerPeek.table(TestSupport.server(), table).values.toList()

    fun item(orderId: String): StubServer.Row? = ServerPeek.table(TestSupport.server(), "publish")[orderId]

    fun <T : View> all(root: View, type: Class<T>): List<T> {
        val out = ArrayList<T>()
        if (type.isInstance(root)) out.add(type.cast(root))
        if (root is ViewGroup) for (i in 0 until root.childCount) out.addAll(all(root.getChildAt(i), type))
        return out
    }

    /** The view showing this text in [root]. */
    fun text(root: View, text: String): View = all(root, TextView::class.java).first { it.text.toString() == text }

    /** Waits for the picker dialog, turns its columns to [indexes] and confirms. */
    fun pick(vararg indexes: Int) {
        TestSupport.waitFor("picker") { latestPicker() != null }
        val dialog = latestPicker()!!
        val wheels = all(dialog.window!!.decorView, NumberPicker::class.java)
        indexes.forEachIndexed { i, v -> wheels[i].value = v }
        text(dialog.window!!.decorView, "确定").performClick()
    }

    private fun latestPicker(): Dialog? {
        val d = ShadowDialog.getLatestDialog() ?: return null
        return if (d.isShowing && all(d.window!!.decorView, NumberPicker::class.java).isNotEmpty()) d else null
    }

    /** The row view at adapter [position], laying the list out first. */
    fun row(list: RecyclerView, position: Int): View {
        TestSupport.settle(100)
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
            list.layout(0, 0, 1080, list.measuredHeight)
        }
        val holder = list.findViewHolderForAdapterPosition(position)
        assertNotNull("row $position", holder)
        return holder!!.itemView
    }

    /** Answers the platform picker the screen started with a small file of [suffix]. */
    fun answerPicker(activity: Activity, suffix: String) {
        val started = shadowOf(activity).nextStartedActivityForResult
        assertNotNull("picker started", started)
        val file = File.createTempFile("pick", suffix)
        file.writeBytes(ByteArray(64) { it.toByte() })
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** Follows the activity starts of [from] until one of [cls] comes. */
    fun started(from: Activity, cls: Class<*>): Intent {
        var found: Intent? = null
        TestSupport.waitFor("start of ${cls.simpleName}") {
            var next = shadowOf(from).nextStartedActivity
            while (next != null && found == null) {
                if (next.component?.className == cls.name) found = next
                next = shadowOf(from).nextStartedActivity
            }
            found != null
        }
        return found!!
    }
}
