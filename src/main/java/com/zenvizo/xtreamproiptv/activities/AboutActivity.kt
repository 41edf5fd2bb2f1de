/*
 * Shows the app's name and its installed version on one themed text screen. The version is read
 * from the package manager for this app's own package.
 */
package com.zenvizo.xtreamproiptv.activities

import android.os.Bundle
import android.widget.TextView
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/** The app's name and version. */
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_info_text)
        setupLayout(findViewById(R.id.ll_root))
        // versionName can be null, so orEmpty leaves the version blank rather than printing null.
        val version = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        findViewById<TextView>(R.id.tv_info).text =
            getString(R.string.app_name) + "\n" + getString(R.string.app_version, version)
    }
}
