/*
 * Runs RecordingController.RecordingTask against a JDK HttpServer on loopback. It checks the file
 * the task writes, the status it leaves in AppPreferences.getCurrentRecording and the toasts it
 * shows. Every served stream is the same byte pattern, counting from zero modulo 251, so a
 * recording taken from the start of a stream must equal that pattern byte for byte. The download
 * runs on real threads while the task's timing follows Robolectric's main looper clock, so the
 * tests advance that clock by hand, and until() alternates real sleeps with looper time.
 */
package com.zenvizo.xtreamproiptv.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import app.database.AppPreferences;
import app.database.DeviceInfo;

import com.sun.net.httpserver.HttpServer;
import com.zenvizo.xtreamproiptv.models.StreamDataModel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** RecordingTask against a live stream served on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RecordingControllerTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Only /drop requests increment this counter, because && skips getAndIncrement for other
     * paths. The first /drop request gets the broken stream, and the retry test can require
     * exactly two requests.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;

    /**
     * Serves 1 KB every 20 ms, at most 10 s, and /short only 2 KB; the first request to /drop breaks
     * off after 2 KB; a .m3u8 address answers with the HLS playlist of its stream.
     */
    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, which url() reads back from the server's address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Daemon handler threads cannot keep the JVM alive while a handler is still writing its
        // roughly 10-second stream after the test has ended.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", exchange -> {
            boolean drop = exchange.getRequestURI().getPath().equals("/drop") && requests.getAndIncrement() == 0;
            if (exchange.getRequestURI().getPath().equals("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            // A response length of 0 makes HttpServer use chunked encoding, so the body has no
            // declared length and ends properly only when it is closed.
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            if (exchange.getRequestURI().getPath().endsWith(".m3u8")) {
                // Every other path, including the segment.ts this playlist names, gets the counted
                // byte stream below.
                out.write("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nsegment.ts\n".getBytes());
                out.close();
                return;
            }
            try {
                // /short sends 2 chunks. On the first /drop request the loop throws before chunk
                // 2, so exactly 2048 bytes arrive before the break.
                for (int i = 0; i < (exchange.getRequestURI().getPath().equals("/short") ? 2 : 500); i++) {
                    // unclosed, the stream breaks off without its last chunk
                    if (drop && i == 2) throw new IllegalStateException("connection dropped");
                    out.write(chunk(i));
                    out.flush();
                    Thread.sleep(20);
                }
                out.close();
            } catch (IOException | InterruptedException clientGone) {
                // the recording has stopped reading
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Byte j of chunk i is its stream offset i*1024+j modulo 251, so consecutive chunks continue
     * one pattern. For example, chunk 1 starts with 1024 % 251 = 20.
     */
    private static byte[] chunk(int i) {
        byte[] bytes = new byte[1024];
        for (int j = 0; j < bytes.length; j++) bytes[j] = (byte) ((i * 1024 + j) % 251);
        return bytes;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static String status() {
        return AppPreferences.instance.getCurrentRecording();
    }

    /** Runs the main looper's clock at five times real time until the condition holds. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps 20 ms of real time for the download threads, then advances looper time
        // by 100 ms. The 60-second limit is measured in real time.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void record(String path, String dir) throws InterruptedException {
        RecordingController.RecordingTask task =
                new RecordingController.RecordingTask(context, "news.ts", 2000, url(path), dir);
        task.execute();
        // Both the task's FINISHED state and a stored status other than "processing" are awaited
        // before the caller checks the result.
        until(() -> task.getStatus() == AsyncTask.Status.FINISHED && !status().equals("processing"));
    }

    /**
     * The text of each shown toast is read from its view, which is a TextView here.
     */
    private static List<String> toasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
                .map(Toast::getView).map(v -> ((TextView) v).getText().toString())
                .collect(Collectors.toList());
    }

    @Test
    public void eachRecordingInARowWritesTheStreamToTheRecordingFolderAndEndsCompleted() throws Exception {
        // The short stream has ended before the recording's 20 second timer looks again: the clock
        // stands still until the task is done.
        RecordingController.RecordingTask task = new RecordingController.RecordingTask(context, "news.ts", 2000, url("/short"), "");
        // Only idle() runs in this loop. It executes due work without moving the clock, so the
        // 20-second timer cannot fire while the short stream is read.
        task.execute();
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (task.getStatus() != AsyncTask.Status.FINISHED);
        // Thirty seconds of looper time then carries the clock past that timer, letting the
        // recording reach its final status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Pass 1 checks the /short recording. Pass 2 first records /live into the same folder,
        // after which two files must exist and each must match the pattern from byte 0.
        for (int n = 1; n <= 2; n++) {
            if (n == 2) record("/live", "");
            assertEquals("completed", status());
            File[] files = RecordingController.INSTANCE.getRecordingFiles();
            assertEquals(n, files.length);
            for (File file : files) {
                byte[] bytes = Files.readAllBytes(file.toPath());
                assertTrue(file + " is empty", bytes.length > 0);
                // Each file is compared with the pattern up to its own length, so any amount
                // captured from the start of a stream passes.
                byte[] served = new byte[bytes.length];
                for (int i = 0; i < served.length; i++) served[i] = (byte) (i % 251);
                assertArrayEquals(served, bytes);
            }
        }
    }

    @Test
    public void anHlsChannelIsRecordedFromItsStreamAddressNotItsPlaylist() throws Exception {
        // The account points the app's panel address at this server, so the stream address that
        // CategoryActions builds for stream 101 is served here.
        DeviceInfo.instance.setAccount(url("/"), "demo", "secret");
        StreamDataModel stream = new StreamDataModel();
        stream.setStreamId("101");
        stream.setName("News One");
        CategoryActions.startRecording(Robolectric.setupActivity(Activity.class), stream);
        // startRecording shows a dialog, and clicking its first item starts the recording.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until(() -> status().equals("completed"));

        File[] files = RecordingController.INSTANCE.getRecordingFiles();
        assertEquals(1, files.length);
        byte[] bytes = Files.readAllBytes(files[0].toPath());
        // The playlist text is far shorter than 2048 bytes and does not follow the pattern, so
        // recording the playlist would fail both checks.
        assertTrue(bytes.length > 2048);
        for (int i = 0; i < bytes.length; i++) assertEquals("byte " + i, (byte) (i % 251), bytes[i]);
    }

    @Test
    public void aDroppedStreamIsRetriedAndAppendedToTheSameFile() throws Exception {
        File dir = folder.newFolder();
        // longer than the 10 s wait before a retry, so that the retry still has time to record
        new RecordingController.RecordingTask(context, "news.ts", 15000, url("/drop"), dir.getPath()).execute();
        until(() -> status().equals("completed"));
        // Two requests reach /drop: the broken first one and a single retry.
        assertEquals(2, requests.get());
        assertTrue(toasts().contains("Retrying (1/5)"));
        // The retry appends to news.ts instead of creating a second file.
        assertEquals(Arrays.asList("news.ts"), Arrays.asList(dir.list()));
        byte[] bytes = Files.readAllBytes(new File(dir, "news.ts").toPath());
        assertTrue(bytes.length > 2048);
        for (int i = 0; i < bytes.length; i++) {
            // The retried stream starts its pattern over from 0 after the first 2048 bytes, so
            // byte 2048 must equal byte 0.
            int n = i < 2048 ? i : i - 2048;
            assertEquals("byte " + i, (byte) (n % 251), bytes[i]);
        }
    }

    @Test
    public void aServerErrorEndsFailedWithoutAFile() throws Exception {
        File dir = folder.newFolder();
        // /missing answers 404 with no body.
        new RecordingController.RecordingTask(context, "news.ts", 2000, url("/missing"), dir.getPath()).execute();
        until(() -> status().equals("failed"));
        // A failed recording leaves the folder empty, with no partial or empty file behind.
        assertEquals(0, dir.list().length);
        assertTrue(toasts().contains("Downloading Failed"));
    }
}
