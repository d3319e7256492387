/*
 * Decides what the splash screen does on launch, using a boolean flag kept in a private
 * SharedPreferences file. On the first launch it shows a privacy dialog that cannot be dismissed.
 * Accepting the dialog stores the flag and opens MainActivity. Declining it exits the process. On
 * later launches the dialog is skipped, and MainActivity opens after a two-second delay posted to
 * a handler; onDestroy cancels that delayed call.
 */
package com.mpaas.jsbridge4jerry

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import kotlin.system.exitProcess

/**
 *    @description: 启动页
 */
class SplashActivity : AppCompatActivity() {

    companion object {
        private const val APP_NAME = "JSBridge4Jerry"
        private const val IS_FIRST_TIME_LAUNCH = "isFirstTimeLaunch"
    }

    /**
     * Used only for the delayed navigation, so onDestroy can clear everything it holds without
     * touching other callbacks.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The dialog path has no timer, so navigation waits until the user taps a button.
        if (isFirstTimeLaunch()) {
            showPrivacyDialog()
        } else {
            // 使用这种方式来控制SplashView显示时长
            handler.postDelayed({ toMainActivity() }, 2 * 1000L)
        }
    }

    override fun onDestroy() {
        // Drops the pending navigation, so leaving during the two-second wait does not start
        // MainActivity later.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun showPrivacyDialog() {
        val context = this
        val privacyDialog = AlertDialog.Builder(context).run {
            // The flag is stored before navigating, so the next launch skips the dialog.
            setPositiveButton(getString(R.string.privacy_positive_button)) { _, _ ->
                setLaunched()
                toMainActivity()
            }
            // The flag is never written here, so the dialog appears again on the next launch.
            setNegativeButton(R.string.privacy_negative_button) { _, _ ->
                finish()
                exitProcess(0)
            }
            create()
        }
        // Inflated with no parent, then attached after create() but before show().
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null)
        privacyDialog.setView(dialogView)
        val messageView = dialogView.findViewById<TextView>(R.id.tvMessage)
        val introText = SpannableString(getString(R.string.privacy_content_a))
        val linksText = SpannableString(getString(R.string.privacy_content))
        val closingText = SpannableString(getString(R.string.privacy_content_c))
        // Characters 0 to 5 and 7 to the end are coloured, and index 6 is left plain, so the
        // string resource must be at least seven characters long or setSpan throws.
        linksText.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context, R.color.teal_700
                )
            ), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        linksText.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context, R.color.teal_700
                )
            ), 7, linksText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        val userAgreementSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                toWebSite("https://agreements.example/#/user-agreement")
            }

            // Does not call super, so the default link colour is not applied and the
            // ForegroundColorSpan colour stays; only the underline is added.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }
        val privacyPolicySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                toWebSite("https://agreements.example/#/privacy-agreement")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = true
            }
        }
        // 添加点击事件
        linksText.setSpan(userAgreementSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        linksText.setSpan(
            privacyPolicySpan, 7, linksText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The three parts are appended in order, and only the middle part carries clickable spans.
        messageView.append(introText)
        messageView.append(linksText)
        messageView.append(closingText)
        // 显示超链接
        messageView.movementMethod = LinkMovementMethod.getInstance()
        // Back presses and outside taps cannot close the dialog, so the user must choose one of
        // the two buttons.
        privacyDialog.setCancelable(false)
        privacyDialog.show()
    }

    /**
     * 跳转主页面
     */
    private fun toMainActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish()
    }

    /**
     * 跳转指定网页
     */
    private fun toWebSite(url: String) {
        val intent = Intent(
            Intent.ACTION_VIEW, Uri.parse(url)
        )
        startActivity(intent)
    }

    /**
     * 判断是否是首次安装启动
     */
    private fun isFirstTimeLaunch(): Boolean {
        val sharedPreferences: SharedPreferences =
            getSharedPreferences(APP_NAME, Context.MODE_PRIVATE)
        // Defaults to true when the key is absent, as on a fresh install or after app data is
        // cleared.
        return sharedPreferences.getBoolean(IS_FIRST_TIME_LAUNCH, true)
    }

    /**
     * 设置非首次启动，解决方法是通过记录sp文件的应用启动标记，比较首次
     * 启动表示(第二次直接进行主页面)
     */
    private fun setLaunched() {
        val sharedPreferences: SharedPreferences =
            getSharedPreferences(APP_NAME, Context.MODE_PRIVATE)
        // apply() writes in the background, so the navigation that follows does not wait for the
        // write to finish.
        sharedPreferences.edit().putBoolean(IS_FIRST_TIME_LAUNCH, false).apply()
    }

}
