/*
 * Launches the app as a launcher would, by resolving the package's launch intent to an activity
 * class. It then prints the shown dialog's message and both button labels.
 */
package com.mpaas.jsbridge4jerry

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** The start, not a test: opens the app as a launcher does and prints the screen. */
@RunWith(RobolectricTestRunner::class)
class Launch {

    @Test
    fun launch() {
        // Both !! operators fail the run if the package declares no launcher entry.
        val intent = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID)!!
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        // Fails with a cast error if the launched screen shows no AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        println(dialog.findViewById<TextView>(R.id.tvMessage)!!.text)
        println(listOf(android.R.id.button1, android.R.id.button2).map { dialog.findViewById<TextView>(it)!!.text })
    }
}
