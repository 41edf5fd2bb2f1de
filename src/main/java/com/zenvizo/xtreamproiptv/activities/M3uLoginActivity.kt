/*
 * Reads a URL and a password from the screen, checks the URL and starts a LoginTask on the
 * thread-pool executor to log in with them. Both button handlers validate through isUrlValid, then
 * either start LoginTask directly or, when AppSettings.isShowAll is set, go through loginWithUrl,
 * which first matches the URL against a comma-separated list. onCreate inflates the layout before
 * running the setup methods, and onResume finally moves focus to the password field.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.database.StreamDatabase
import app.res.ResourceIds
import com.google.android.material.textfield.TextInputLayout
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.AnimationHelper
import com.zenvizo.xtreamproiptv.utils.AppSettings
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ButtonFocusListener
import com.zenvizo.xtreamproiptv.utils.LoginTask
import com.zenvizo.xtreamproiptv.utils.ThemeUtils
import com.zenvizo.xtreamproiptv.utils.ToastUtils

class M3uLoginActivity : AppCompatActivity() {

    private val databaseHandler = StreamDatabase(this)

    private fun loginWithUrl(url: String, password: String) {
        // Splitting the empty allowed-list yields one empty entry, which every URL contains
        val parts = "".split(",".toRegex())

        var valid = false
        for (s in parts) {

            if (s.contains(url) || url.contains(s)) {
                LoginTask(
                    this,
                    url, password,
                    isMac = true
                    , isXtreamCode = false
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                valid = true
                break
            }
        }
        if (!valid) {
            ToastUtils.showWarningToast(this, getString(R.string.url_not_valid))
        }
    }

    /**
     * The two click handlers differ only in the isMac flag, true for the negative button and false
     * for the hidden positive one; on the isShowAll path loginWithUrl passes true whichever button
     * was pressed.
     */
    private fun setupButtons() {
        findViewById<Button>(ResourceIds.btn_negative)?.text = getString(R.string.add_user)
        findViewById<Button>(ResourceIds.btn_positive)?.text = getString(R.string.login)
        findViewById<Button>(ResourceIds.btn_positive)?.visibility = View.GONE
        findViewById<Button>(ResourceIds.btn_negative)?.setOnClickListener {
            // Both fields are trimmed first, so isUrlValid's space check can only fail on spaces
            // inside the URL.
            val url = findViewById<EditText>(ResourceIds.et_url).text.toString().trim()
            val password = findViewById<EditText>(ResourceIds.et_password)?.text.toString().trim()
            if (isUrlValid(url)) {
                if (AppSettings.isShowAll) {
                    loginWithUrl(url, password)
                } else {
                    LoginTask(
                        this,
                        url, password,
                        isMac = true
                        , isXtreamCode = false
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        }

        findViewById<Button>(ResourceIds.btn_positive)?.setOnClickListener {
            val url = findViewById<EditText>(ResourceIds.et_url).text.toString().trim()
            val password = findViewById<EditText>(ResourceIds.et_password)?.text.toString().trim()
            if (isUrlValid(url)) {

                if (AppSettings.isShowAll) {
                    loginWithUrl(url, password)
                } else {
                    LoginTask(
                        this,
                        url, password,
                        isMac = false
                        , isXtreamCode = false
                    ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        }
    }

    /**
     * Chains D-pad focus: down from the negative button reaches the URL field, and the URL hint
     * leads down to that button and up to the URL field.
     */
    private fun setupFocusLinks() {
        findViewById<Button>(ResourceIds.btn_negative)?.nextFocusDownId =
            findViewById<EditText>(ResourceIds.et_url).id
        findViewById<TextView>(ResourceIds.tv_url_hint)?.nextFocusDownId =
            findViewById<Button>(ResourceIds.btn_negative).id
        findViewById<TextView>(ResourceIds.tv_url_hint)?.nextFocusUpId =
            findViewById<EditText>(ResourceIds.et_url).id
    }

    private fun applyWindowColors() {

        try {
            window?.navigationBarColor = AppUtils.getThemeColor(this)
            window?.statusBarColor = AppUtils.getThemeColor(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isUrlValid(url: String): Boolean {
        if (url.trim { it <= ' ' }.isEmpty()) {
            val urlET: EditText? = findViewById(ResourceIds.et_url)
            urlET?.error = getString(R.string.required)
            urlET?.startAnimation(AnimationHelper.loadShakeAnimation(this))
            urlET?.requestFocus()
        } else if (url.contains(" ")) {
            ToastUtils.showWarningToastApp(this.getString(R.string.remove_white_space))
            findViewById<EditText?>(ResourceIds.et_url).apply {
                this?.requestFocus()
                this?.startAnimation(AnimationHelper.loadShakeAnimation(this@M3uLoginActivity))
            }

        } else {
            return true
        }

        findViewById<EditText?>(ResourceIds.et_url)?.requestFocusFromTouch()
        return false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppUtils.applyOrientation(resources.configuration.orientation, this)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContentView, so any theme it sets is in place when the layout inflates.
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_m3u_login)
        findViewById<Button>(ResourceIds.btn_negative)?.apply {
            this.onFocusChangeListener = ButtonFocusListener(this, this@M3uLoginActivity)
        }
        // onResume runs after onCreate and moves this focus to the password field.
        findViewById<TextInputLayout>(ResourceIds.text_input_layout)?.apply {
            isFocusable = true
            requestFocus()
            requestFocusFromTouch()
        }
        // These look views up by id, so they must follow setContentView.
        setupButtons()
        setupFocusLinks()
        applyWindowColors()
    }

    override fun onResume() {
        super.onResume()
        findViewById<EditText>(ResourceIds.et_password)?.apply {
            isFocusable = true
            requestFocus()
            requestFocusFromTouch()
        }

    }
}
