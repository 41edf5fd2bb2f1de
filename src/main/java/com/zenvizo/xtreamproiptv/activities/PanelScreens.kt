package com.zenvizo.xtreamproiptv.activities

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.category.adapter.ImageSliderAdapter
import app.database.AppPreferences
import app.database.DeviceInfo
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.p2p.deviptvp2p.R
import com.zenvizo.xtreamproiptv.models.StreamDataModel
import com.zenvizo.xtreamproiptv.utils.AppUtils
import com.zenvizo.xtreamproiptv.utils.LiveStreamLauncher
import com.zenvizo.xtreamproiptv.utils.RetrofitClient
import com.zenvizo.xtreamproiptv.utils.XtreamApiService
import retrofit2.Call

/**
 * Shared by the screens that show what the logged-in account's panel answers: account info, the
 * movie and series details (get_vod_info, get_series_info) and catch-up.
 */
object PanelScreens {
    /**
     * Sends the request (made from the API, user name and password) on a worker thread; its
     * answer, null when there is none, reaches [answer] on the main thread.
     */
    fun <T> ask(activity: Activity, request: (XtreamApiService, String, String) -> Call<T>?, answer: (T?) -> Unit) {
        // Read on the calling thread, so this request keeps the account it was made for.
        val baseUrl = DeviceInfo.getBaseUrl()
        val account = DeviceInfo.instance
        Thread {
            val body = try {
                // A missing base URL, a null call, a failed request and any exception all end as a
                // null answer.
                baseUrl?.let { RetrofitClient.INSTANCE.createApiService(it) }
                    ?.let { request(it, account.userName, account.password)?.execute()?.body() }
            } catch (e: Exception) {
                null
            }
            // The answer callback always runs once on the main thread, even when the request
            // failed.
            activity.runOnUiThread { answer(body) }
        }.start()
    }

    /** A plain field of a panel answer as text; null when missing or not plain. */
    fun text(fields: JsonObject?, key: String): String? =
        fields?.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /** The model with the plain fields of the answer's parts ("info", "movie_data") laid over it. */
    fun withInfo(model: StreamDataModel, answer: JsonObject, vararg parts: String): StreamDataModel {
        val gson = Gson()
        // The model is turned to JSON so that panel fields can be laid over it by their JSON
        // names. When it is parsed back, keys with no matching field are dropped.
        val merged = gson.toJsonTree(model).asJsonObject
        // Parts are applied in the order given, so a key in a later part wins over the same key in
        // an earlier one.
        for (part in parts) {
            (answer.get(part) as? JsonObject)?.entrySet()?.filter { it.value.isJsonPrimitive }
                ?.forEach { merged.add(it.key, it.value) }
        }
        return gson.fromJson(merged, StreamDataModel::class.java)
    }

    /** The model's pictures, and the backdrops when the answer's info lists several. */
    fun pictures(model: StreamDataModel, answer: JsonObject?): ArrayList<String> {
        // backdrop_path counts only when it is an array; items that are not plain values are
        // skipped.
        val backdrops = ((answer?.get("info") as? JsonObject)?.get("backdrop_path") as? JsonArray)
            ?.mapNotNull { if (it.isJsonPrimitive) it.asString else null }.orEmpty()
        // The model's own pictures come first, in this order, then the backdrops. Empty and
        // repeated URLs are removed, and the first copy is kept.
        val all = listOfNotNull(model.movieImage, model.coverBig, model.cover, model.backdropPath, model.streamIcon) + backdrops
        return ArrayList(all.filter { it.isNotEmpty() }.distinct())
    }

    /** Shows a movie or series: its name, the details it holds, its plot and its pictures. */
    fun show(activity: Activity, model: StreamDataModel, pictures: ArrayList<String>) {
        activity.findViewById<TextView>(R.id.tv_title).text = model.name.orEmpty()
        // Only filled details are shown, one per line; if none is filled, the text is empty.
        activity.findViewById<TextView>(R.id.tv_info).text = listOf(
            R.string.detail_genre to model.genre, R.string.detail_rating to model.rating,
            R.string.detail_release_date to model.releaseDate, R.string.detail_duration to model.duration,
            R.string.detail_director to model.director, R.string.detail_cast to model.casts
        ).filter { !it.second.isNullOrEmpty() }.joinToString("\n") { activity.getString(it.first, it.second) }
        // The plot wins whenever it is not null, even when it is empty.
        activity.findViewById<TextView>(R.id.tv_plot).text = (model.plot ?: model.description).orEmpty()
        activity.findViewById<ViewPager>(R.id.vp_slider).adapter = ImageSliderAdapter(activity, pictures, null)
    }

    /** Starts the stream as a tap in a list does: while online and while the account is active. */
    fun play(activity: Activity, view: View?, model: StreamDataModel) {
        // When offline or when the account is inactive, the tap does nothing.
        if (AppUtils.isNetworkAvailable() && AppPreferences.instance.active) {
            LiveStreamLauncher.launch(activity, view, model, model.categoryId, model.streamType)
        }
    }
}
