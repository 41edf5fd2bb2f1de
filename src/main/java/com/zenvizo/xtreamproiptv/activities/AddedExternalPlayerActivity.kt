/*
 * Lists the players stored by ExternalPlayerRepository and lets the user add or remove them. The
 * add button opens ShowExternalPlayerListActivity, which stores the picked app and finishes, and
 * onResume then rebuilds the list. A tap asks for confirmation, then removes the player by package
 * name and rebuilds the list from storage.
 */
package com.zenvizo.xtreamproiptv.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import app.iptv.core.database.ExternalPlayerRepository
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.utils.ThemeUtils

/** The external players the user has added: a tap removes one, the button adds one. */
class AddedExternalPlayerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeUtils.applyTheme(this)
        setContentView(R.layout.activity_external_players)
        setupLayout(findViewById(R.id.ll_root))
        // With no players, the empty text view shows in place of the list.
        findViewById<ListView>(R.id.lv_items).emptyView = findViewById(R.id.tv_empty)
        findViewById<Button>(R.id.btn_add_player).setOnClickListener {
            startActivity(Intent(this, ShowExternalPlayerListActivity::class.java))
        }
    }

    /** Read again on each return, so a player added from the list shows at once. */
    override fun onResume() {
        super.onResume()
        showPlayers()
    }

    private fun showPlayers() {
        val repository = ExternalPlayerRepository(this)
        val players = repository.getExternalPlayers().orEmpty()
        val list = findViewById<ListView>(R.id.lv_items)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, players.map { it.name })
        // players is the list captured when this adapter was built, so position indexes the same
        // snapshot the rows show.
        list.setOnItemClickListener { _, _, position, _ ->
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.remove_player_question, players[position].name))
                .setPositiveButton(R.string.remove) { _, _ ->
                    repository.removePlayer(players[position].packageName)
                    // Reading storage again, rather than editing the adapter, keeps the rows in
                    // step with what was saved.
                    showPlayers()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }
}
