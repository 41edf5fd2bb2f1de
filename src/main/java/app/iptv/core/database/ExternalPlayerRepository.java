package app.iptv.core.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The player apps the user has added, to which streams can be handed.
 */
public final class ExternalPlayerRepository {
    private final SharedPreferences prefs;

    public ExternalPlayerRepository(@NotNull Context context) {
        prefs = context.getSharedPreferences("external_players", Context.MODE_PRIVATE);
    }

    @Nullable
    public ArrayList<ExternalPlayerModelClass> getExternalPlayers() {
        // All players are one JSON array under "players". "[]" gives an empty list before any is
        // added.
        return new Gson().fromJson(prefs.getString("players", "[]"),
                new TypeToken<ArrayList<ExternalPlayerModelClass>>() {}.getType());
    }

    /** Adds the player once: a package already added is not added again. */
    public void addPlayer(@NotNull ExternalPlayerModelClass player) {
        ArrayList<ExternalPlayerModelClass> players = getExternalPlayers();
        for (ExternalPlayerModelClass added : players) {
            // Players match by package name only. Adding one again under another name is ignored.
            if (added.getPackageName().equals(player.getPackageName())) {
                return;
            }
        }
        players.add(player);
        prefs.edit().putString("players", new Gson().toJson(players)).apply();
    }

    /** Removes the player added under this package, if there is one. */
    public void removePlayer(@NotNull String packageName) {
        ArrayList<ExternalPlayerModelClass> players = getExternalPlayers();
        // Walking backwards lets removal skip nothing; every entry with the package is removed.
        for (int i = players.size() - 1; i >= 0; i--) {
            if (packageName.equals(players.get(i).getPackageName())) {
                players.remove(i);
            }
        }
        prefs.edit().putString("players", new Gson().toJson(players)).apply();
    }
}
