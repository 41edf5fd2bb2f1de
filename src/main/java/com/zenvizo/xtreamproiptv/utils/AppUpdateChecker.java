/*
 * Checks for a newer store release in the background and reports the result to an
 * AppUpdateCallBack. The constructor reads the installed version name. doInBackground then fetches
 * the page at AppUtils.getPlayStoreUrl() with Jsoup and takes the own text of the first element
 * matching a fixed CSS path. onPostExecute compares the two on the main thread.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.iptv.core.callbacks.AppUpdateCallBack;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public final class AppUpdateChecker extends AsyncTask<Void, String, String> {
    private final AppUpdateCallBack callback;
    private String currentVersion;

    public AppUpdateChecker(@NotNull Context context, @NotNull AppUpdateCallBack callback) {
        super();
        this.callback = callback;
        currentVersion = "";
        try {
            // If the package lookup fails, currentVersion stays the empty string.
            currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    @Nullable
    protected String doInBackground(@NotNull Void... voids) {
        String version;
        try {
            Element element = Jsoup.connect(AppUtils.getPlayStoreUrl())
                    .timeout(3000) // Use whatever timeout you need
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get()
                    .select(" div.hAyfc:nth-child(4) > span:nth-child(2) >div:nth-child(1) > span:nth-child(1)")
                    .first();
            // A missing element or a failed fetch, including a non-success HTTP status, yields
            // null.
            version = element != null ? element.ownText() : null;
        } catch (IOException e) {
            e.printStackTrace();
            version = null;
        }
        return version;
    }

    @Override
    protected void onPostExecute(@Nullable String version) {
        super.onPostExecute(version);
        // Any non-empty text that differs from the installed one counts as an update. For example,
        // installed "2.0" with fetched "2.1" gives onResult(true, "2.1"), while null, "" or "2.0"
        // give onResult(false, "2.0").
        if (version != null && version.length() != 0 && !version.equals(currentVersion)) {
            callback.onResult(true, version);
        } else {
            callback.onResult(false, currentVersion);
        }
    }
}
