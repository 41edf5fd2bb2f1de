package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.TextView
import app.database.AppPreferences
import app.database.DeviceInfo
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/** The logged-in account: its user name, its server and how it logged in. */
class AccountInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_info_text)
        setupLayout(findViewById(R.id.ll_root))
        findViewById<TextView>(R.id.tv_info).text = listOf(
            getString(R.string.account_user_name, DeviceInfo.instance.userName),
            getString(R.string.account_server_url, DeviceInfo.instance.serverUrl),
            getString(R.string.account_login_type, AppPreferences.instance.loginType)
        ).joinToString("\n")
    }
}
