/*
 * Runs an M3U login off the main thread. doInBackground downloads and stores the playlist, then
 * takes the panel address, user name and password from the playlist URL, asks the panel for the
 * expiry date and saves the account and login flags. onPostExecute opens the dashboard on success
 * or warns that the URL is not valid. The companion's loadPlaylist is public so a playlist can be
 * read again later: it parses each #EXTINF entry into a stream and replaces the stored catalogue
 * with one category per group and type.
 */
package com.zenvizo.xtreamproiptv.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import app.database.AppPreferences
import app.database.DeviceInfo
import app.database.StreamDatabase
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.activities.DashboardActivity
import com.zenvizo.xtreamproiptv.models.CategoryModel
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import java.net.URL

/**
 * Logs in with an M3U playlist URL: downloads the playlist, stores its channels, movies and series
 * by group, keeps the account and opens the dashboard.
 */
class LoginTask(
    private val activity: Activity,
    private val url: String,
    private val password: String,
    private val isMac: Boolean,
    private val isXtreamCode: Boolean
) : AsyncTask<Void, Void, Boolean>() {

    @Deprecated("AsyncTask")
    override fun doInBackground(vararg params: Void?): Boolean {
        return try {
            // Nothing about the account is saved unless the playlist yields at least one stream; a
            // download or parse error throws and also ends as false.
            if (!loadPlaylist(activity, url)) return false
            val uri = Uri.parse(url)
            DeviceInfo.instance.setAccount(
                uri.scheme + "://" + uri.encodedAuthority + "/",
                uri.getQueryParameter("username") ?: uri.host.orEmpty(),
                uri.getQueryParameter("password") ?: password
            )
            DeviceInfo.instance.setPlaylistUrl(url)
            // Runs after setAccount because accountExpiry reads the base URL and credentials just
            // stored; a failed lookup stores null and does not fail the login.
            DeviceInfo.instance.setExpiry(accountExpiry())
            AppPreferences.instance.setLoginType("xtream code m3u")
            AppPreferences.instance.setUserId(DeviceInfo.instance.userName)
            AppPreferences.instance.setUserLogin(true)
            AppPreferences.instance.saveDataLoadedDate()
            AppUtils.refreshLists(activity)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @Deprecated("AsyncTask")
    override fun onPostExecute(result: Boolean) {
        if (result) {
            activity.startActivity(Intent(activity, DashboardActivity::class.java))
            // The login screen closes, so Back from the dashboard does not return to it.
            activity.finish()
        } else {
            ToastUtils.showWarningToast(activity, activity.getString(R.string.url_not_valid))
        }
    }

    /** The account's expiry date from the panel's login answer, when the panel gives one. */
    private fun accountExpiry(): String? = try {
        // A failed call, a missing body or missing user info all yield null through the safe-call
        // chain.
        RetrofitClient.INSTANCE.createApiService(DeviceInfo.getBaseUrl())
            ?.authenticate(DeviceInfo.instance.userName, DeviceInfo.instance.password)
            ?.execute()?.body()?.userInfo?.expDate
    } catch (e: Exception) {
        null
    }

    companion object {
        /** Downloads the playlist and stores its catalogue; false when it holds no stream. */
        @JvmStatic
        fun loadPlaylist(context: Context, url: String): Boolean {
            // readText downloads the whole playlist synchronously, so callers must already be off
            // the main thread; network errors propagate as exceptions.
            val streams = parsePlaylist(URL(url).readText())
            if (streams.isEmpty()) return false
            store(context, streams)
            return true
        }

        /** Each #EXTINF entry with the URL on the line after it; the URL's path tells the type. */
        private fun parsePlaylist(text: String): List<StreamDataModel> {
            val streams = ArrayList<StreamDataModel>()
            // info holds the last #EXTINF line until the next URL line uses it; comment lines in
            // between are skipped, and a URL with no pending #EXTINF is ignored.
            var info: String? = null
            for (line in text.lines().map { it.trim() }) {
                if (line.startsWith("#EXTINF")) {
                    info = line
                } else if (line.isNotEmpty() && !line.startsWith("#") && info != null) {
                    // Attributes such as tvg-logo="x.png" become key to value; a repeated key
                    // keeps its last value.
                    val attributes = Regex("([\\w-]+)=\"([^\"]*)\"").findAll(info)
                        .associate { it.groupValues[1] to it.groupValues[2] }
                    val file = line.substringAfterLast('/')
                    val stream = StreamDataModel()
                    stream.streamType = when {
                        line.contains("/movie/") -> "movie"
                        line.contains("/series/") -> "series"
                        else -> "live"
                    }
                    // The name is the text after the last comma, so a title that itself contains a
                    // comma keeps only its final part.
                    stream.name = info.substringAfterLast(',').trim()
                    // For ".../movie/u/p/123.mkv" the id is "123" and the extension "mkv"; a file
                    // name without a dot gets an empty extension.
                    stream.streamId = file.substringBefore('.')
                    stream.seriesId = stream.streamId
                    stream.containerExtension = file.substringAfter('.', "")
                    stream.streamIcon = attributes["tvg-logo"]
                    stream.epgChannelId = attributes["tvg-id"]
                    stream.categoryName = attributes["group-title"]
                    streams.add(stream)
                    // Cleared so each #EXTINF line yields at most one stream.
                    info = null
                }
            }
            return streams
        }

        /** Replaces the stored catalogue: one category per group and type, numbered from 1. */
        private fun store(context: Context, streams: List<StreamDataModel>) {
            val database = StreamDatabase(context)
            // The old catalogue is dropped first, so the stored lists hold only this playlist's
            // entries.
            database.dropStreamTables()
            val categories = ArrayList<CategoryModel>()
            // parsePlaylist sets streamType on every stream, so the non-null assertion holds;
            // types come in first-seen order.
            for ((type, ofType) in streams.groupBy { it.streamType!! }) {
                val groups = ofType.mapNotNull { it.categoryName }.distinct()
                for (group in groups) {
                    val category = CategoryModel()
                    // Ids restart at 1 for each type: live groups "News" and "Sport" get 1 and 2,
                    // and the first movie group also gets 1, so a category is told apart by id and
                    // type together.
                    category.categoryId = (groups.indexOf(group) + 1).toString()
                    category.categoryName = group
                    category.categoryType = type
                    categories.add(category)
                }
                // num counts within the type in playlist order; a stream without group-title gets
                // a null categoryId.
                ofType.forEachIndexed { index, stream ->
                    stream.num = index + 1
                    stream.categoryId = stream.categoryName?.let { (groups.indexOf(it) + 1).toString() }
                }
                StreamDatabase(context).insertStreams(ArrayList(ofType), type, false)
            }
            // Categories of every type are inserted once, after all the streams, under "xtream
            // code m3u", each still carrying its own categoryType.
            StreamDatabase(context).insertCategories(categories, "xtream code m3u", false)
        }
    }
}
