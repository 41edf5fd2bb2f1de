/*
 * WorkManager worker that runs UserStatusChecker.checkUserStatus on the worker's background thread
 * and reports success once it returns, so WorkManager does not retry it.
 */
package com.zenvizo.xtreamproiptv.utils;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.jetbrains.annotations.NotNull;

import j.f.a.user.UserStatusChecker;

public final class UploadWorker extends Worker {
    public UploadWorker(@NotNull Context appContext, @NotNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    @NotNull
    public ListenableWorker.Result doWork() {
        UserStatusChecker.checkUserStatus();
        return ListenableWorker.Result.success();
    }
}
