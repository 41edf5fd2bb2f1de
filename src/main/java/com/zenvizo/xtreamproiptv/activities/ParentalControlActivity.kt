package com.zenvizo.xtreamproiptv.activities

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import androidx.fragment.app.Fragment
import app.category.ParentalCategoryFragment
import app.category.UpdatePasswordFragment
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/**
 * Parental control: the locks of the live, movie and series categories, and the password form.
 * It answers RESULT_OK so that the category tab that opened it reloads with the new locks.
 */
class ParentalControlActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_parental_control)
        // Set first, so leaving the screen in any way, back included, answers RESULT_OK.
        setResult(Activity.RESULT_OK)
        val pages = mapOf(
            R.id.btn_live to "live", R.id.btn_movies to "movie", R.id.btn_series to "series", R.id.btn_password to ""
        )
        for ((id, type) in pages) {
            findViewById<Button>(id).setOnClickListener {
                show(if (type.isEmpty()) UpdatePasswordFragment()
                     else ParentalCategoryFragment.FACTORY.newInstance(type))
            }
        }
        // After recreation, the fragment manager restores the page that was shown; adding "live"
        // again would replace it.
        if (savedInstanceState == null) show(ParentalCategoryFragment.FACTORY.newInstance("live"))
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
