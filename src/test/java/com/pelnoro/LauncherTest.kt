/*
 * Robolectric tests of the first-run agreement dialog on NewHomeActivity: accepting it keeps it
 * from showing on the next launch in the same test, while declining finishes the activity and the
 * agreement is asked again.
 */
package com.pelnoro

import com.pelnoro.home.activity.NewHomeActivity
import com.pelnoro.worker.widget.UserAgreementDialog
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Before
    fun server() {
        // Points the app at the shared StubServer before each test.
        TestSupport.server()
    }

    @Test
    fun userAgreementShowsOnTheFirstRunOnly() {
        Robolectric.buildActivity(NewHomeActivity::class.java).setup()
        val agreement = ShadowDialog.getLatestDialog()
        assertNotNull(agreement)
        assertTrue(agreement.isShowing)
        agreement.findViewById<android.view.View>(R.id.tv_ok).performClick()
        assertFalse(agreement.isShowing)

        // Forgets the dialogs shown so far, so getLatestDialog only sees what the second launch
        // shows.
        ShadowDialog.reset()
        Robolectric.buildActivity(NewHomeActivity::class.java).setup()
        val again = ShadowDialog.getLatestDialog()
        // The latest dialog may be null or some other dialog; only the agreement is ruled out.
        assertFalse(again is UserAgreementDialog)
    }

    @Test
    fun aDeclinedAgreementClosesTheAppAndIsAskedAgain() {
        val home = Robolectric.buildActivity(NewHomeActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_cancel).performClick()
        assertTrue(home.isFinishing)

        ShadowDialog.reset()
        Robolectric.buildActivity(NewHomeActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog() is UserAgreementDialog)
    }
}
