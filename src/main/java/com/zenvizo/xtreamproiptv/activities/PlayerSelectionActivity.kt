/*
 * Lets the user pick which player opens live, movie, series and catch-up content, saving each
 * choice through AppPreferences. setupViews runs once from onCreate: it sets the title, opens
 * ShowExternalPlayerListActivity from either add control and hides the xtream-only section for one
 * login type. setupSpinners runs on every onResume. It rebuilds externalPlayerList from
 * ExternalPlayerRepository with two built-in entries in front and gives all four spinners one
 * adapter of their names. It then restores each saved choice by name and attaches listeners that
 * save the chosen entry by position.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.database.AppPreferences
import app.iptv.core.database.ExternalPlayerRepository
import app.res.ResourceIds
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

class PlayerSelectionActivity : BaseActivity() {
    /**
     * Index-aligned with the spinners' shared adapter: position i in any spinner stands for
     * externalPlayerList[i]. Replaced on each setupSpinners call.
     */
    var externalPlayerList: ArrayList<ExternalPlayerModelClass> = ArrayList()
    private fun openExternalPlayerList() {
        startActivity(Intent(this, ShowExternalPlayerListActivity::class.java))
    }


    private fun setupViews() {
        findViewById<TextView>(ResourceIds.tv_title)?.text = getString(R.string.player_selection)
        findViewById<LinearLayout>(ResourceIds.ll_add_player)?.visibility = View.VISIBLE
        findViewById<ImageView>(ResourceIds.iv_back)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<LinearLayout>(ResourceIds.ll_add_player)?.setOnClickListener {
            openExternalPlayerList()
        }
        findViewById<ImageView>(ResourceIds.iv_add_player)?.setOnClickListener {
            openExternalPlayerList()
        }

        // Only this exact string hides the section; any other value, even with different case,
        // leaves it visible.
        if (AppPreferences.instance.loginType == "xtream code m3u") {
            findViewById<LinearLayout>(ResourceIds.ll_xtream_only)?.visibility = View.GONE
        }

    }

    private fun setupSpinners() {
        // A null result from the repository becomes an empty list, so the inserts below always
        // have a list to work on.
        this.externalPlayerList =
            ExternalPlayerRepository(this).getExternalPlayers() ?: ArrayList()
        if (externalPlayerList.isEmpty()) {
            externalPlayerList = ArrayList()
        }
        // Both inserts go to index 0, so Native Player ends up first and Default Player second,
        // ahead of the stored players. Example: stored players P and Q give Native Player, Default
        // Player, P, Q at positions 0 to 3.
        externalPlayerList.add(0, ExternalPlayerModelClass().also {
            it.name = "Default Player"
        })
        externalPlayerList.add(0, ExternalPlayerModelClass().also {
            it.name = "Native Player"
        })
        // Names are copied in list order, which keeps adapter positions equal to
        // externalPlayerList indices.
        val tempList: MutableList<String> = ArrayList()
        for (p in externalPlayerList) {
            tempList.add(p.name)
        }
        val liveAdapter = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, tempList
        )

        liveAdapter.setDropDownViewResource(
            android.R.layout.simple_list_item_1
        )
        // One shared adapter means all four spinners offer the same entries in the same order.
        findViewById<Spinner>(ResourceIds.spinner_live).adapter = liveAdapter
        findViewById<Spinner>(ResourceIds.spinner_movie).adapter = liveAdapter
        findViewById<Spinner>(ResourceIds.spinner_series).adapter = liveAdapter
        findViewById<Spinner>(ResourceIds.spinner_catchUp).adapter = liveAdapter

        var livePosition = 0
        var movieposition = 0
        var seriesPosition = 0
        var catchupPosition = 0
        // Saved choices are matched by name, not by position. With no match a spinner stays at 0,
        // Native Player. If two entries share a name, the later index wins because the loop keeps
        // overwriting.
        for (i in tempList.indices) {
            val playerName = tempList[i]
            if (playerName == AppPreferences.instance.livePlayerName) {
                livePosition = i
            }
            if (playerName == AppPreferences.instance.moviePlayerName) {
                movieposition = i
            }
            if (playerName == AppPreferences.instance.seriesPlayerName) {
                seriesPosition = i
            }
            if (playerName == AppPreferences.instance.catchupPlayerName) {
                catchupPosition = i
            }
        }
        // A failure here prints its trace, and the listeners below are still attached.
        try {
            findViewById<Spinner>(ResourceIds.spinner_live).setSelection(livePosition)
            findViewById<Spinner>(ResourceIds.spinner_movie).setSelection(movieposition)
            findViewById<Spinner>(ResourceIds.spinner_series).setSelection(seriesPosition)
            findViewById<Spinner>(ResourceIds.spinner_catchUp).setSelection(catchupPosition)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        findViewById<Spinner>(ResourceIds.spinner_live)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Colors the shown item's text white. If parent is null or its first child is not
                // a TextView, the cast throws; the trace is printed and the choice below is still
                // saved.
                try {
                    (parent?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // The position indexes externalPlayerList directly, which holds only because the
                // list and the adapter were built together in setupSpinners. Choosing a built-in
                // entry stores an object with only its name set.
                AppPreferences.instance.setLivePlayer(externalPlayerList[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }


        }
        findViewById<Spinner>(ResourceIds.spinner_movie)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                try {

                    (parent?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Same steps as the live spinner, saving the movie player.
                AppPreferences.instance.setMoviePlayer(externalPlayerList[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }


        }
        findViewById<Spinner>(ResourceIds.spinner_series)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                try {
                    (parent?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Same steps again, saving the series player.
                AppPreferences.instance.setSeriesPlayer(externalPlayerList[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }


        }
        findViewById<Spinner>(ResourceIds.spinner_catchUp)?.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                try {
                    (parent?.getChildAt(0) as TextView).setTextColor(Color.WHITE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                // Same steps again, saving the catch-up player.
                AppPreferences.instance.setCatchupPlayer(externalPlayerList[position])
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_player_selection)

        setupViews()
        setupLayout(findViewById(ResourceIds.rl_root))
    }

    /**
     * The spinners are rebuilt here rather than in onCreate, so any change to the stored players
     * made while another screen was on top, such as ShowExternalPlayerListActivity, appears on
     * return.
     */
    override fun onResume() {
        super.onResume()
        setupSpinners()

    }
}
