/*
 * Drives the splash screen under Robolectric through its first-launch privacy dialog and its
 * later-launch timed redirect. The lazy fields chain: reading dialog or message first builds and
 * resumes the activity, so each test gets the dialog that setup showed. Prefs opens the file the
 * screen writes, and idle advances the paused main looper so that posted and delayed work runs.
 */
package com.mpaas.jsbridge4jerry

import android.app.Activity
import android.content.Context.MODE_PRIVATE
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.security.Permission
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /**
     * setup runs create, start and resume, so the first-launch dialog is already showing when this
     * value is read.
     */
    private val splash by lazy { buildActivity(SplashActivity::class.java).setup().get() }
    /**
     * let forces splash to be built first; otherwise getLatestDialog could return null.
     */
    private val dialog by lazy { splash.let { ShadowDialog.getLatestDialog() as AlertDialog } }
    private val message by lazy { dialog.findViewById<TextView>(R.id.tvMessage)!! }
    private val prefs by lazy { RuntimeEnvironment.getApplication().getSharedPreferences("JSBridge4Jerry", MODE_PRIVATE) }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Idling after the click lets work posted by the button handler run before the assertions.
     */
    private fun click(which: Int) = dialog.getButton(which).performClick().also { idle() }

    private fun assertOpenedMain(activity: Activity) {
        // nextStartedActivity consumes the intent, so each call sees only the next start.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun firstLaunchShowsPrivacyDialogThatBackCannotDismiss() {
        val parts = listOf(R.string.privacy_content_a, R.string.privacy_content, R.string.privacy_content_c)
        assertEquals(parts.joinToString("") { splash.getString(it) }, message.text.toString())
        assertEquals(splash.getString(R.string.privacy_positive_button), dialog.getButton(BUTTON_POSITIVE).text)
        assertEquals(splash.getString(R.string.privacy_negative_button), dialog.getButton(BUTTON_NEGATIVE).text)
        // The dialog must stay open after back, which requires it to be non-cancelable.
        dialog.onBackPressed()
        idle()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun acceptStoresLaunchedAndOpensMain() {
        click(BUTTON_POSITIVE)
        assertFalse(prefs.getBoolean("isFirstTimeLaunch", true))
        assertOpenedMain(splash)
    }

    @Test
    fun declineFinishesAndExitsWithZero() {
        // checkExit throws, which turns System.exit into a SecurityException whose message carries
        // the status. The empty checkPermission keeps the manager from blocking its own later
        // removal.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        val exit = try {
            click(BUTTON_NEGATIVE)
        } catch (e: SecurityException) {
            e.message
        } finally {
            // Removing the manager in finally keeps it from leaking into other tests.
            System.setSecurityManager(null)
        }
        assertEquals("exit 0", exit)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun linksAreTealAndOpenAgreementPages() {
        val text = message.text as Spanned
        val start = splash.getString(R.string.privacy_content_a).length
        // Each pair is an offset inside one link and the page it should open; start is the first
        // character after the leading text part.
        for ((at, page) in listOf(start to "user-agreement", start + 7 to "privacy-agreement")) {
            assertEquals(splash.getColor(R.color.teal_700), text.getSpans(at, at, ForegroundColorSpan::class.java)[0].foregroundColor)
            text.getSpans(at, at, ClickableSpan::class.java).single().onClick(message)
            val opened = shadowOf(splash).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, opened.action)
            assertEquals("https://agreements.example/#/$page", opened.dataString)
        }
    }

    @Test
    fun laterLaunchOpensMainAfterTwoSeconds() {
        prefs.edit().putBoolean("isFirstTimeLaunch", false).commit()
        val later = buildActivity(SplashActivity::class.java).create().get()
        assertNull(ShadowDialog.getLatestDialog())
        // After 1999 ms nothing has started; one more millisecond reaches 2000 and the redirect
        // fires.
        idle(1999)
        assertNull(shadowOf(later).nextStartedActivity)
        idle(1)
        assertOpenedMain(later)
        // Destroying before the delay passes must leave nothing started, so the pending redirect
        // is expected to be dropped on destroy.
        val left = buildActivity(SplashActivity::class.java).create().destroy().get()
        idle(2000)
        assertNull(shadowOf(left).nextStartedActivity)
    }
}
