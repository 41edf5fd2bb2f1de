package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.TextView
import app.database.AppPreferences
import app.database.DeviceInfo
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/**
 * The logged-in account: its user name, its server and how it logged in, then the panel's answer
 * about it (authenticate's user_info): its status and expiry date.
 */
class AccountInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_info_text)
        setupLayout(findViewById(R.id.ll_root))
        val account = listOf(
            getString(R.string.account_user_name, DeviceInfo.instance.userName),
            getString(R.string.account_server_url, DeviceInfo.instance.serverUrl),
            getString(R.string.account_login_type, AppPreferences.instance.loginType)
        )
        val info = findViewById<TextView>(R.id.tv_info)
        // The stored account shows at once. It is replaced by the same lines plus the panel's
        // answer once the panel replies.
        info.text = account.joinToString("\n")
        PanelScreens.ask(this, { api, user, password -> api.authenticate(user, password) }) { answer ->
            val user = answer?.userInfo
            // No user_info means no usable answer. auth other than 1 means the panel refused the
            // login.
            val panel = when {
                user == null -> listOf(getString(R.string.account_not_answered))
                user.auth != 1 -> listOf(getString(R.string.account_refused))
                else -> {
                    // The stored expiry follows the panel, so the profile header shows the same date.
                    DeviceInfo.instance.setExpiry(user.expDate)
                    // A missing status shows as empty. The expiry is read back from what was just
                    // stored, and no date shows the no-expiry text.
                    listOf(getString(R.string.account_status, user.status.orEmpty()),
                        AppUtils.getExpiryDate(this)?.let { getString(R.string.account_expiry, it) }
                            ?: getString(R.string.account_no_expiry))
                }
            }
            info.text = (account + panel).joinToString("\n")
        }
    }
}
