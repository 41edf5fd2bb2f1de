/*
 * Stores the app's settings and status flags in one private SharedPreferences file, behind a
 * single shared object with typed getter and setter methods per key; some keys have only a getter
 * or only a setter. initPreferences must run first, because it fills the static prefs and editor
 * fields that every other method except readAutoBootEnable reads. Until it runs, setters quietly
 * do nothing and getters return fixed fallbacks. Each setter puts its value through the one shared
 * editor and calls apply at once, so later getters see the new value straight away while the disk
 * write happens in the background. Most getters use the same fallback whether the key is absent,
 * the read returns null, or the store is not yet initialised.
 */
package app.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenvizo.xtreamproiptv.models.ExternalPlayerModelClass;
import com.zenvizo.xtreamproiptv.utils.DateUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A singleton with a private constructor whose state lives in static fields, so every caller reads
 * and writes the same store no matter which reference it holds.
 */
public final class AppPreferences {
    @NotNull
    public final static AppPreferences instance = new AppPreferences();
    /**
     * A second name for the same object; instance and INSTANCE are always identical, so code using
     * either spelling shares one state.
     */
    public static final AppPreferences INSTANCE = instance;
    /**
     * Stays null until initPreferences runs; every getter except readAutoBootEnable checks it and
     * falls back to a default while it is null.
     */
    private static SharedPreferences prefs;
    /**
     * The one editor that all setters share, created in initPreferences; while it is null every
     * setter and clearAll does nothing.
     */
    private static SharedPreferences.Editor editor;

    /**
     * Private, so the static instance above is the only object of this type.
     */
    private AppPreferences() {

    }

    /**
     * Call this once with any Context before using the other methods; a second call replaces both
     * static fields with a fresh store handle and editor for the same file.
     */
    public final void initPreferences(@NotNull Context context) {
        // The file name must match the one in readAutoBootEnable, or the two would read different
        // stores; MODE_PRIVATE limits the file to this app.
        prefs = context.getSharedPreferences("xtreamplayerPreference_helper", Activity.MODE_PRIVATE);
        // The editor is only created when a store came back, so a null store leaves every setter a
        // no-op instead of throwing.
        editor = prefs != null ? prefs.edit() : null;
    }

    /**
     * Removes every key in the file, so afterwards each getter returns its default; for example
     * getSubtitleFontSize gives 20 and getUserLogin gives false.
     */
    public final void clearAll() {
        if (editor != null) {
            editor.clear();
        }

        // Both checks test the same field, so either both steps run or neither does; the same
        // two-check pattern repeats in every setter below.
        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * The pattern is stored exactly as given with no validation, and getTimeFormat hands back the
     * same text unchanged.
     */
    public final void setTimeFormat(@NotNull String value) {
        if (editor != null) {
            editor.putString("time_format", value);
        }

        // apply updates the in-memory values at once and writes the file asynchronously, so a
        // getter called right after sees the new value even before the disk write ends.
        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getTimeFormat() {
        String str;
        if (prefs != null) {
            str = prefs.getString("time_format", "HH:mm");
            // Covers a null coming back from the store, which keeps the NotNull contract of this
            // method.
            if (str == null) {
                str = "HH:mm";
            }

        } else {
            str = "HH:mm";
        }
        return str;
    }


    /**
     * Stored as free text; nothing in this class checks the value, so callers decide which strings
     * are meaningful.
     */
    public final void setLoginType(@NotNull String value) {
        if (editor != null) {
            editor.putString("login_type", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getLoginType() {
        String str;
        if (prefs != null) {
            str = prefs.getString("login_type", "xtream code api");
            if (str == null) {
                str = "xtream code api";
            }

        } else {
            str = "xtream code api";
        }
        return str;
    }


    /**
     * Saves the chosen player's display name and package name under two keys and applies them
     * together. A null name is stored as an empty string, which getMoviePlayerName then returns
     * instead of "Default Player".
     */
    public final void setMoviePlayer(@NotNull ExternalPlayerModelClass model) {
        if (editor != null) {
            // Only the name is null-checked here; the package name is put as returned by the
            // model.
            String str = model.getName();
            if (str == null) {
                str = "";
            }

            editor.putString("movie_player_name", str);
        }

        if (editor != null) {
            // Putting a null string removes the key, after which getMoviePlayerPackageName reads
            // "Default Player" again. The key's capital M must match the getter exactly, since
            // keys are case-sensitive.
            editor.putString("Movie_player_package_name", model.getPackageName());
        }

        if (editor != null) {
            // One apply covers both puts, so the name and package are made visible together.
            editor.apply();
        }
    }

    @NotNull
    public final String getMoviePlayerName() {
        String str;
        if (prefs != null) {
            str = prefs.getString("movie_player_name", "Default Player");
            if (str == null) {
                str = "Default Player";
            }

        } else {
            str = "Default Player";
        }
        return str;
    }


    @NotNull
    public final String getMoviePlayerPackageName() {
        String str;
        if (prefs != null) {
            str = prefs.getString("Movie_player_package_name", "Default Player");
            if (str == null) {
                str = "Default Player";
            }

        } else {
            str = "Default Player";
        }
        return str;
    }


    /**
     * Works like setMoviePlayer but writes the live_player_ keys, so the live choice is kept apart
     * from the movie and series choices.
     */
    public final void setLivePlayer(@NotNull ExternalPlayerModelClass model) {
        if (editor != null) {
            String str = model.getName();
            if (str == null) {
                str = "";
            }

            // A null name becomes an empty string here, so getLivePlayerName then returns ""
            // rather than its fallback.
            editor.putString("live_player_name", str);
        }

        if (editor != null) {
            // A null package name removes this key, so getLivePlayerPackageName falls back to
            // "Default Player".
            editor.putString("live_player_package_name", model.getPackageName());
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getLivePlayerName() {
        String str;
        if (prefs != null) {
            str = prefs.getString("live_player_name", "Default Player");
            if (str == null) {
                str = "Default Player";
            }

        } else {
            str = "Default Player";
        }
        return str;
    }


    @NotNull
    public final String getLivePlayerPackageName() {
        String str;
        if (prefs != null) {
            str = prefs.getString("live_player_package_name", "Default Player");
            if (str == null) {
                str = "Default Player";
            }

        } else {
            str = "Default Player";
        }
        return str;
    }


    /**
     * Works like setMoviePlayer but with the series_player_ keys; the name is null-guarded and the
     * package is not.
     */
    public final void setSeriesPlayer(@NotNull ExternalPlayerModelClass model) {
        if (editor != null) {
            String str = model.getName();
            if (str == null) {
                str = "";
            }

            editor.putString("series_player_name", str);
        }

        if (editor != null) {
            editor.putString("series_player_package_name", model.getPackageName());
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getSeriesPlayerName() {
        String str;
        if (prefs != null) {
            str = prefs.getString("series_player_name", "Default Player");
            if (str == null) {
                str = "Default Player";
            }

        } else {
            str = "Default Player";
        }
        return str;
    }


    @NotNull
    public final String getSeriesPlayerPackageName() {
        String str;
        if (prefs != null) {
            // Assigning inside the condition reads and null-checks in one step; it behaves like
            // the two-step form in the other getters.
            if ((str = prefs.getString("series_player_package_name", "Default Player")) == null) {
                str = "Default Player";
            }

        } else {
            str = "Default Player";
        }
        return str;
    }


    /**
     * Works like the other player setters but with the catchup_player_ keys; the matching getters
     * fall back to "Native Player" instead.
     */
    public final void setCatchupPlayer(@NotNull ExternalPlayerModelClass model) {
        if (editor != null) {
            String str = model.getName();
            if (str == null) {
                str = "";
            }

            editor.putString("catchup_player_name", str);
        }

        if (editor != null) {
            editor.putString("catchup_player_package_name", model.getPackageName());
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getCatchupPlayerName() {
        String str;
        if (prefs != null) {
            str = prefs.getString("catchup_player_name", "Native Player");
            if (str == null) {
                str = "Native Player";
            }

        } else {
            str = "Native Player";
        }
        return str;
    }


    @NotNull
    public final String getCatchupPlayerPackageName() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("catchup_player_package_name", "Native Player")) == null) {
                str = "Native Player";
            }

        } else {
            str = "Native Player";
        }
        return str;
    }


    /**
     * The shift is kept as text, not as a number, so any parsing happens wherever
     * getEpgTimeShift's result is used.
     */
    public final void setEpgTimeShift(@NotNull String shift) {
        if (editor != null) {
            editor.putString("epg_time_shift", shift);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getEpgTimeShift() {
        String str;
        if (prefs != null) {
            str = prefs.getString("epg_time_shift", "0");
            if (str == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Stores the value unchanged under selectedplayer.
     */
    public final void setSelectedPlayer(@NotNull String value) {
        if (editor != null) {
            editor.putString("selectedplayer", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getSelectedPlayer() {
        String str;
        if (prefs != null) {
            str = prefs.getString("selectedplayer", "hh:mm a");
            if (str == null) {
                str = "hh:mm a";
            }

        } else {
            str = "hh:mm a";
        }
        return str;
    }


    /**
     * Accepts null: putting a null string removes the key, so after setLiveCatStatus(null)
     * getLiveCatStatus returns "0" again.
     */
    public final void setLiveCatStatus(@Nullable String value) {
        if (editor != null) {
            editor.putString("liveCatStatus", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getLiveCatStatus() {
        String str;
        if (prefs != null) {
            str = prefs.getString("liveCatStatus", "0");
            if (str == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Key "MovieCatStatus" starts with a capital letter while the live key does not; each getter
     * must use the identical spelling.
     */
    public final void setMovieCatStatus(@Nullable String value) {
        if (editor != null) {
            editor.putString("MovieCatStatus", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getMovieCatStatus() {
        String str;
        if (prefs != null) {
            str = prefs.getString("MovieCatStatus", "0");
            if (str == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Null clears the key, resetting the status that getMovieDataStatus reports to "0".
     */
    public final void setMovieDataStatus(@Nullable String value) {
        if (editor != null) {
            editor.putString("MovieDataStatus", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getMovieDataStatus() {
        String str;
        if (prefs != null) {
            str = prefs.getString("MovieDataStatus", "0");
            if (str == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Same pattern as the other status setters; a null value removes SeriesCatStatus.
     */
    public final void setSeriesCatStatus(@Nullable String value) {
        if (editor != null) {
            editor.putString("SeriesCatStatus", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getSeriesCatStatus() {
        String str;
        if (prefs != null) {
            str = prefs.getString("SeriesCatStatus", "0");
            if (str == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Writes liveDataStatus; null removes it and the getter then returns "0".
     */
    public final void setLiveDataStatus(@Nullable String value) {
        if (editor != null) {
            editor.putString("liveDataStatus", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getLiveDataStatus() {
        String str;
        if (prefs != null) {
            str = prefs.getString("liveDataStatus", "0");
            if (str == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Key SeriesDataStatus; a null value removes it.
     */
    public final void setSeriesDataStatus(@Nullable String value) {
        if (editor != null) {
            editor.putString("SeriesDataStatus", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getSeriesDataStatus() {
        String str;
        if (prefs != null) {
            str = prefs.getString("SeriesDataStatus", "0");
            if (str == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Writes backdropDataStatus; passing null resets its getter to "0".
     */
    public final void setBackdropDataStatus(@Nullable String value) {
        if (editor != null) {
            editor.putString("backdropDataStatus", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getBackdropDataStatus() {
        String str;
        if (prefs != null) {
            str = prefs.getString("backdropDataStatus", "0");
            if (str == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Writes under the key "EPGDataStatus", spelled in capitals; any reader must use this exact
     * spelling.
     */
    public final void setEpgDataStatus(@Nullable String value) {
        if (editor != null) {
            editor.putString("EPGDataStatus", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Saves whatever text the caller passes; unlike saveDataLoadedDate it does not stamp the date
     * itself, and null removes the key.
     */
    public final void setEpgDataLoadedDate(@Nullable String value) {
        if (editor != null) {
            editor.putString("epgdataloadeddate", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Stamps the text from DateUtils.getCurrentDate under dataloadeddate, which getDataLoadedDate
     * reads back.
     */
    public final void saveDataLoadedDate() {
        if (editor != null) {
            editor.putString("dataloadeddate", DateUtils.getCurrentDate());
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getDataLoadedDate() {
        String str;
        if (prefs != null) {
            str = prefs.getString("dataloadeddate", "");
            if (str == null) {
                str = "";
            }

        } else {
            str = "";
        }
        return str;
    }


    @NotNull
    public final String getLanguage() {
        String str;
        if (prefs != null) {
            str = prefs.getString("language", "pt");
            if (str == null) {
                str = "pt";
            }

        } else {
            str = "pt";
        }
        return str;
    }


    /**
     * Null removes the key, so getLanguage falls back to "pt" again.
     */
    public final void setLanguage(@Nullable String value) {
        if (editor != null) {
            editor.putString("language", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Writes a boolean; this key must only be read with getBoolean, as reading it with another
     * type throws ClassCastException.
     */
    public final void setAutoBootEnable(boolean value) {
        if (editor != null) {
            editor.putBoolean("autoBootEnable", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Both branches assign a non-null Boolean, so unboxing on return cannot fail; the fallback is
     * true.
     */
    public final boolean getAutoBootEnable() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("autoBootEnable", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * Reads the same file and key straight from the given context, so it returns the stored value
     * even before initPreferences has run, when getAutoBootEnable would only give its fallback
     * true. It does not set the static fields.
     */
    public final boolean readAutoBootEnable(@NotNull Context context) {
        // The file name, key and default true must stay in step with initPreferences and
        // getAutoBootEnable, or the two readers can disagree.
        Boolean bool = context.getSharedPreferences("xtreamplayerPreference_helper", Activity.MODE_PRIVATE).getBoolean("autoBootEnable", true);

        return bool;
    }


    /**
     * Stores a boolean under autoDataUpdateEnable and applies at once.
     */
    public final void setAutoDataUpdateEnable(boolean value) {
        if (editor != null) {
            editor.putBoolean("autoDataUpdateEnable", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true when the key is absent or the store is not ready.
     */
    public final boolean getAutoDataUpdateEnable() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("autoDataUpdateEnable", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * Stored with putInt; reading this key with anything but getInt throws ClassCastException.
     */
    public final void setSubtitleFontSize(int value) {
        if (editor != null) {
            editor.putInt("subtitleFontSize", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved size, or 20 when none is saved.
     */
    public final int getSubtitleFontSize() {
        Integer num;
        if (prefs != null) {
            num = prefs.getInt("subtitleFontSize", 20);
        } else {
            num = 20;
        }
        return num;
    }


    /**
     * Sort choice kept as a string; null removes it and the getter then returns "0".
     */
    public final void setLiveCatSort(@Nullable String value) {
        if (editor != null) {
            editor.putString("livecatsort", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getLiveCatSort() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("livecatsort", "0")) == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Key "Moviecatsort" differs from "livecatsort" only in case and prefix; keys must match their
     * getter exactly.
     */
    public final void setMovieCatSort(@Nullable String value) {
        if (editor != null) {
            editor.putString("Moviecatsort", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getMovieCatSort() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("Moviecatsort", "0")) == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    @NotNull
    public final String getMovieCatAnimation() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("moviecatanimation", "SlideInBottom")) == null) {
                str = "";
            }

        } else {
            str = "";
        }
        return str;
    }


    /**
     * Writes Seriescatsort; null removes it, so getSeriesCatSort returns "0".
     */
    public final void setSeriesCatSort(@Nullable String value) {
        if (editor != null) {
            editor.putString("Seriescatsort", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getSeriesCatSort() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("Seriescatsort", "0")) == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Writes playlistcatsort; null removes it and the getter falls back to "0".
     */
    public final void setPlaylistCatSort(@Nullable String value) {
        if (editor != null) {
            editor.putString("playlistcatsort", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getPlaylistCatSort() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("playlistcatsort", "0")) == null) {
                str = "0";
            }

        } else {
            str = "0";
        }
        return str;
    }


    /**
     * Writes playlistsubcatsort; null removes it, so its getter falls back to "1".
     */
    public final void setPlaylistSubCatSort(@Nullable String value) {
        if (editor != null) {
            editor.putString("playlistsubcatsort", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getPlaylistSubCatSort() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("playlistsubcatsort", "1")) == null) {
                str = "1";
            }

        } else {
            str = "1";
        }
        return str;
    }


    /**
     * The favourites sort is stored as an int while the other sorts are strings, so each getter
     * must use the type its setter wrote.
     */
    public final void setFavSort(int value) {
        if (editor != null) {
            editor.putInt("favsort", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved int, or 0 when none is saved.
     */
    public final int getFavSort() {
        Integer num;
        if (prefs != null) {
            num = prefs.getInt("favsort", 0);
        } else {
            num = 0;
        }
        return num;
    }


    /**
     * Stored under "LiveSort" with a capital L; the getter reads the same spelling.
     */
    public final void setLiveSort(@NotNull String sort_value) {
        if (editor != null) {
            editor.putString("LiveSort", sort_value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getLiveSort() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("LiveSort", "1")) == null) {
                str = "1";
            }

        } else {
            str = "1";
        }
        return str;
    }


    /**
     * Writes SeriesSort as text.
     */
    public final void setSeriesSort(@NotNull String sort_value) {
        if (editor != null) {
            editor.putString("SeriesSort", sort_value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getSeriesSort() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("SeriesSort", "1")) == null) {
                str = "1";
            }

        } else {
            str = "1";
        }
        return str;
    }


    /**
     * Writes under the key "VODSort", whose capitals differ from the method name.
     */
    public final void setVodSort(@NotNull String sort_value) {
        if (editor != null) {
            editor.putString("VODSort", sort_value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getVodSort() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("VODSort", "1")) == null) {
                str = "1";
            }

        } else {
            str = "1";
        }
        return str;
    }


    /**
     * Stored as a boolean under live_type.
     */
    public final void setLiveType(boolean value) {
        if (editor != null) {
            editor.putBoolean("live_type", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true, while getMovieType and getSeriesType fall back to false, so an unset
     * store reports different values for the three.
     */
    public final boolean getLiveType() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("live_type", true);
        } else {
            bool = true;
        }
        return bool;
    }


    public final void setMovieType(boolean value) {
        if (editor != null) {
            editor.putBoolean("movieType", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved flag, else false.
     */
    public final boolean getMovieType() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("movieType", false);
        } else {
            bool = false;
        }
        return bool;
    }


    public final void setSeriesType(boolean value) {
        if (editor != null) {
            editor.putBoolean("seriesType", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved flag, else false.
     */
    public final boolean getSeriesType() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("seriesType", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Separate key from live_type, so the two live flags are saved and defaulted independently.
     */
    public final void setLiveTypeGridList(boolean value) {
        if (editor != null) {
            editor.putBoolean("liveTypeGridList", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true when unset.
     */
    public final boolean getLiveTypeGridList() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("liveTypeGridList", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * The format text is stored unchanged; the fallback in getLiveFormat includes a leading dot.
     */
    public final void setLiveFormat(@NotNull String value) {
        if (editor != null) {
            editor.putString("live_format", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getLiveFormat() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("live_format", ".m3u8")) == null) {
                str = ".m3u8";
            }

        } else {
            str = ".m3u8";
        }
        return str;
    }


    /**
     * Stored as an int under aspectratio.
     */
    public final void setAspectRatio(int value) {
        if (editor != null) {
            editor.putInt("aspectratio", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved ratio, or 3 when none is saved.
     */
    public final int getAspectRatio() {
        Integer num;
        if (prefs != null) {
            num = prefs.getInt("aspectratio", 3);
        } else {
            num = 3;
        }
        return num;
    }


    /**
     * Uses its own key aspectratioIJK, so this ratio and the one above are stored and defaulted
     * independently, both falling back to 3.
     */
    public final void setAspectRatioIjk(int value) {
        if (editor != null) {
            editor.putInt("aspectratioIJK", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final int getAspectRatioIjk() {
        Integer num;
        if (prefs != null) {
            num = prefs.getInt("aspectratioIJK", 3);
        } else {
            num = 3;
        }
        return num;
    }


    /**
     * Stores the auto_play flag.
     */
    public final void setAutoPlay(boolean value) {
        if (editor != null) {
            editor.putBoolean("auto_play", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true when unset.
     */
    public final boolean getAutoPlay() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("auto_play", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * Stores a separate flag for live channels, independent of auto_play.
     */
    public final void setAutoPlayLiveChannel(boolean value) {
        if (editor != null) {
            editor.putBoolean("auto_play_live_channel", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to false, unlike getAutoPlay, which falls back to true.
     */
    public final boolean getAutoPlayLiveChannel() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("auto_play_live_channel", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stored with putInt under selected_audio_id.
     */
    public final void setSelectedAudioId(int value) {
        if (editor != null) {
            editor.putInt("selected_audio_id", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns -2 when nothing is saved; the subtitle and video getters share this fallback, so -2
     * reads the same as an unset choice.
     */
    public final int getSelectedAudioId() {
        Integer num;
        if (prefs != null) {
            num = prefs.getInt("selected_audio_id", -2);
        } else {
            num = -2;
        }
        return num;
    }


    /**
     * Stored with putInt under selected_subtitle_id.
     */
    public final void setSelectedSubtitleId(int value) {
        if (editor != null) {
            editor.putInt("selected_subtitle_id", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved id, or -2 when none is saved.
     */
    public final int getSelectedSubtitleId() {
        Integer num;
        if (prefs != null) {
            num = prefs.getInt("selected_subtitle_id", -2);
        } else {
            num = -2;
        }
        return num;
    }


    /**
     * Stored with putInt under selected_video_id.
     */
    public final void setSelectedVideoId(int value) {
        if (editor != null) {
            editor.putInt("selected_video_id", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved id, else -2.
     */
    public final int getSelectedVideoId() {
        Integer num;
        if (prefs != null) {
            num = prefs.getInt("selected_video_id", -2);
        } else {
            num = -2;
        }
        return num;
    }


    /**
     * Stores the decoder flag as a boolean.
     */
    public final void setDecoder(boolean value) {
        if (editor != null) {
            editor.putBoolean("decoder", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true when unset.
     */
    public final boolean getDecoder() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("decoder", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * The key is spelled with hyphens, unlike the other keys; reads return false when it is
     * absent.
     */
    public final boolean getMediacodecAutoRotate() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("mediacodec-auto-rotate", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the subTitleEnable flag.
     */
    public final void setSubTitleEnable(boolean value) {
        if (editor != null) {
            editor.putBoolean("subTitleEnable", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true when unset.
     */
    public final boolean getSubTitleEnable() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("subTitleEnable", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * The id is kept as a string.
     */
    public final void setUserId(@NotNull String userID) {
        if (editor != null) {
            editor.putString("userId", userID);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getUserId() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("userId", "-1")) == null) {
                str = "-1";
            }

        } else {
            str = "-1";
        }
        return str;
    }


    /**
     * Stores the userLogin flag.
     */
    public final void setUserLogin(boolean value) {
        if (editor != null) {
            editor.putBoolean("userLogin", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to false, so a fresh or cleared store reads false.
     */
    public final boolean getUserLogin() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("userLogin", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the showAgreement flag.
     */
    public final void setShowAgreement(boolean value) {
        if (editor != null) {
            editor.putBoolean("showAgreement", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to false when unset.
     */
    public final boolean getShowAgreement() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("showAgreement", false);
        } else {
            bool = false;
        }
        return bool;
    }


    @NotNull
    public final String getAppSorting() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("app_sorting", "31513162164522916202216216")) == null) {
                str = "31513162164522916202216216";
            }

        } else {
            str = "31513162164522916202216216";
        }
        return str;
    }


    @NotNull
    public final String getN1() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("n1", "UDJQKw==")) == null) {
                str = "UDJQKw==";
            }

        } else {
            str = "UDJQKw==";
        }
        return str;
    }


    @NotNull
    public final String getP1() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("p1", "Y29t")) == null) {
                str = "Y29t";
            }

        } else {
            str = "Y29t";
        }
        return str;
    }


    @NotNull
    public final String getP2() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("p2", "cDJw")) == null) {
                str = "cDJw";
            }

        } else {
            str = "cDJw";
        }
        return str;
    }


    @NotNull
    public final String getP3() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("p3", "ZGV2aXB0dnAycA==")) == null) {
                str = "ZGV2aXB0dnAycA==";
            }

        } else {
            str = "ZGV2aXB0dnAycA==";
        }
        return str;
    }


    /**
     * Falls back to false when the key is absent.
     */
    public final boolean getEnableBackgroundPlay() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("enableBackgroundPlay", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Theme choice stored as an int.
     */
    public final void setThemes(int value) {
        if (editor != null) {
            editor.putInt("themes", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved theme number, or 4 when none is saved.
     */
    public final int getThemes() {
        Integer num;
        if (prefs != null) {
            num = prefs.getInt("themes", 4);
        } else {
            num = 4;
        }
        return num;
    }


    /**
     * Stores the openGLPixelFormat flag.
     */
    public final void setOpenGlPixelFormat(boolean value) {
        if (editor != null) {
            editor.putBoolean("openGLPixelFormat", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true when unset.
     */
    public final boolean getOpenGlPixelFormat() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("openGLPixelFormat", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * Stores the OpenSLES flag.
     */
    public final void setOpenSLES(boolean value) {
        if (editor != null) {
            editor.putBoolean("OpenSLES", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true when unset.
     */
    public final boolean getOpenSLES() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("OpenSLES", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * The agent text is stored unchanged.
     */
    public final void setUserAgent(@NotNull String value) {
        if (editor != null) {
            editor.putString("userAgent", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getUserAgent() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("userAgent", "P2P")) == null) {
                str = "P2P";
            }

        } else {
            str = "P2P";
        }
        return str;
    }


    /**
     * Stored with putLong, so any reader must use getLong; getInt on this key would throw
     * ClassCastException.
     */
    public final void setSeekTime(long value) {
        if (editor != null) {
            editor.putLong("seekTime", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * The first of a group of hide flags, one boolean per section, all falling back to false
     * except hideParentalLockedCat.
     */
    public final void setHideLiveTv(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideLiveTv", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved flag, else false.
     */
    public final boolean getHideLiveTv() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideLiveTv", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideFavLive flag.
     */
    public final void setHideFavLive(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideFavLive", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideFavLive() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideFavLive", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideRecentWatchLive flag.
     */
    public final void setHideRecentWatchLive(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideRecentWatchLive", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideRecentWatchLive() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideRecentWatchLive", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideUnCategoryLiveEnable flag.
     */
    public final void setHideUnCategoryLiveEnable(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideUnCategoryLiveEnable", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideUnCategoryLiveEnable() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideUnCategoryLiveEnable", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideAllLiveCat flag.
     */
    public final void setHideAllLiveCat(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideAllLiveCat", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideAllLiveCat() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideAllLiveCat", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * The movie hide flags mirror the live ones, each under its own key.
     */
    public final void setHideFavMovie(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideFavMovie", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideFavMovie() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideFavMovie", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideRecentWatchMovie flag.
     */
    public final void setHideRecentWatchMovie(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideRecentWatchMovie", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideRecentWatchMovie() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideRecentWatchMovie", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideUnCategoryMovieEnable flag.
     */
    public final void setHideUnCategoryMovieEnable(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideUnCategoryMovieEnable", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideUnCategoryMovieEnable() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideUnCategoryMovieEnable", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideAllMovieCat flag.
     */
    public final void setHideAllMovieCat(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideAllMovieCat", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideAllMovieCat() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideAllMovieCat", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * The series hide flags mirror the live and movie ones.
     */
    public final void setHideFavSeries(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideFavSeries", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideFavSeries() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideFavSeries", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideRecentWatchSeries flag.
     */
    public final void setHideRecentWatchSeries(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideRecentWatchSeries", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideRecentWatchSeries() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideRecentWatchSeries", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideUnCategorySeriesEnable flag.
     */
    public final void setHideUnCategorySeriesEnable(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideUnCategorySeriesEnable", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideUnCategorySeriesEnable() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideUnCategorySeriesEnable", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideAllSeriesCat flag.
     */
    public final void setHideAllSeriesCat(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideAllSeriesCat", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    public final boolean getHideAllSeriesCat() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideAllSeriesCat", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Stores the hideParentalLockedCat flag.
     */
    public final void setHideParentalLockedCat(boolean value) {
        if (editor != null) {
            editor.putBoolean("hideParentalLockedCat", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true, unlike every other hide flag, so an unset or cleared store reports true
     * here.
     */
    public final boolean getHideParentalLockedCat() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("hideParentalLockedCat", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * Stores the count as an int; a caller that increments it reads with getRate_count and writes
     * back through this method.
     */
    public final void setRate_count(int i) {
        if (editor != null) {
            editor.putInt("rate_count", i);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Returns the saved count, or 0 when none is saved.
     */
    public final int getRate_count() {
        Integer num;
        if (prefs != null) {
            num = prefs.getInt("rate_count", 0);
        } else {
            num = 0;
        }
        return num;
    }


    /**
     * Falls back to true, so an unset isActive key reads as active.
     */
    public final boolean getActive() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("isActive", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * Writes isActive, the key getActive reads.
     */
    public final void setActive(boolean value) {
        if (editor != null) {
            editor.putBoolean("isActive", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Writes isRemoved as a boolean and applies at once.
     */
    public final void setRemoved(boolean value) {
        if (editor != null) {
            editor.putBoolean("isRemoved", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Writes statusChecked as a boolean and applies at once.
     */
    public final void setStatusChecked(boolean value) {
        if (editor != null) {
            editor.putBoolean("statusChecked", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to false when app_status is absent.
     */
    public final boolean getApp_Status() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("app_status", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * Reads the boolean key lol, false when absent.
     */
    public final boolean getLol() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("lol", false);
        } else {
            bool = false;
        }
        return bool;
    }


    /**
     * The key, recording_status, differs from the method name; getAutoPlay_Recording reads the
     * same key.
     */
    public final void setAutoPlay_Recording(boolean bool) {
        if (editor != null) {
            editor.putBoolean("recording_status", bool);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    /**
     * Falls back to true when unset.
     */
    public final boolean getAutoPlay_Recording() {
        Boolean bool;
        if (prefs != null) {
            bool = prefs.getBoolean("recording_status", true);
        } else {
            bool = true;
        }
        return bool;
    }


    /**
     * The text is stored unchanged under recording_current_status.
     */
    public final void setCurrentRecording(@NotNull String value) {
        if (editor != null) {
            editor.putString("recording_current_status", value);
        }

        if (editor != null) {
            editor.apply();
        }
    }

    @NotNull
    public final String getCurrentRecording() {
        String str;
        if (prefs != null) {
            if ((str = prefs.getString("recording_current_status", "")) == null) {
                str = "";
            }

        } else {
            str = "";
        }
        return str;
    }

    /** Whether recording is turned off; it is on unless the stored switch says otherwise. */
    public final boolean isRecordingDisabled() {
        // The null check short-circuits, so before initPreferences this returns false without
        // reading the store.
        return prefs != null && prefs.getBoolean("recording_disabled", false);
    }
}
