/*
 * Runs UploadWorker directly with hand-built WorkerParameters and expects success. It also checks
 * that, by the time a test runs, app startup has enqueued work tagged with the worker's class
 * name.
 */
package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadWorkerTest {

    @Test
    public void theWorkRunsTheUserStatusCheckAndSucceeds() throws Exception {
        // Runnable::run as the background executor runs the work on the calling thread, so the
        // future is already complete when get() is called. The trailing arguments are left null.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        UploadWorker worker = new UploadWorker(RuntimeEnvironment.getApplication(), params);
        assertEquals(ListenableWorker.Result.success(), worker.startWork().get());
    }

    @Test
    public void theAppEnqueuesTheWorkWhenItStarts() throws Exception {
        // Setting up the application under Robolectric is enough to enqueue the work; the test
        // only requires at least one WorkInfo with that tag.
        assertFalse(WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(UploadWorker.class.getName()).get().isEmpty());
    }
}
