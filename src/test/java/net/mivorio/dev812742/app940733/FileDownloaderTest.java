/*
 * Drives the FileDownloader service the way the app starts it, against a local HttpServer whose
 * serve handler returns a fixed byte body, records every request path and the last Accept header,
 * and can stall partway through a body until a latch is released. Each test builds start intents
 * with download or cancel and starts them through a ServiceController. It then pumps the main
 * looper in await until the expected broadcasts arrive. A LocalBroadcastManager receiver
 * registered in setUp appends every broadcast to broadcasts, which actions() and last() read. The
 * server and the receiver are made per test in setUp, and the server is stopped in tearDown.
 */
package net.mivorio.dev812742.app940733;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** FileDownloader started as the app starts it, against an HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    /**
     * Prefix for every action and extra name, so keys are built by concatenation, e.g. P +
     * "extra.FROM_URI".
     */
    private static final String P = "net.mivorio.dev812742.app940733.";
    /**
     * The tests expect one PROGRESS broadcast for each 2 MiB (2,097,152 bytes) received.
     */
    private static final int CHUNK = 2 * 1024 * 1024;
    /**
     * 2 * 2,097,152 + 1000 = 4,195,304 bytes, so a transfer crosses two whole chunk boundaries and
     * ends on a 1000-byte remainder, giving three PROGRESS broadcasts; the static array is
     * refilled in setUp.
     */
    private static final byte[] BODY = new byte[2 * CHUNK + 1000];

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver on the main looper, so it only grows while await or an idle pumps
     * that looper; run and cancelWhileRunning clear it so each phase sees only its own broadcasts.
     */
    private final List<Intent> broadcasts = new ArrayList<>();
    /**
     * Appended to on server threads under its own lock and read by the tests afterwards.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * Volatile because the server thread writes it and the test thread reads it; each request
     * overwrites it.
     */
    private volatile String acceptHeader;
    /**
     * Latch the /slow.mp3 handler waits on; it has to be assigned before a /slow.mp3 request is
     * made.
     */
    private volatile CountDownLatch slowRelease;
    private HttpServer server;
    private String base;
    private File dir;

    @Before
    public void setUp() throws IOException {
        // Each byte is its index mod 256, so a dropped, repeated or misplaced range changes the
        // content that the tests compare byte for byte.
        for (int i = 0; i < BODY.length; i++) BODY[i] = (byte) i;
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path goes to serve, which dispatches on the path.
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        dir = new File(context.getCacheDir(), "downloads");
        // mkdirs returns false for a directory that already exists, so this also asserts that the
        // directory starts absent.
        assertTrue(dir.mkdirs());
        IntentFilter filter = new IntentFilter();
        // An IntentFilter only matches an intent whose categories it all contains, so the default
        // category lets broadcasts that carry CATEGORY_DEFAULT match as well as those with none.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String action : new String[] {"DOWNLOADING", "PROGRESS", "DOWNLOADED", "CANCELLED", "ERROR"}) {
            filter.addAction(P + "FileDownloader.broadcast." + action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges, so a handler still
        // stalled on slowRelease does not hold up teardown.
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        synchronized (requests) {
            requests.add(path);
        }
        // After a redirect this holds the Accept header of the followed request, because it is
        // overwritten each time.
        acceptHeader = exchange.getRequestHeaders().getFirst("Accept");
        if (path.equals("/redirect")) {
            exchange.getResponseHeaders().set("Location", "/files/song.mp3");
            // A length of -1 sends the headers with no body; the relative Location points at a
            // /files/ path that serves BODY.
            exchange.sendResponseHeaders(302, -1);
        } else if (path.equals("/to-https")) {
            // The target uses a different scheme (https) from the http request that led here.
            exchange.getResponseHeaders().set("Location", "https://127.0.0.1:1/files/song.mp3");
            exchange.sendResponseHeaders(302, -1);
        } else if (path.equals("/page.html")) {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // 4 is the byte length of "page" in UTF-8.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("page".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/") || path.equals("/slow.mp3")) {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // A fixed length, so the client knows the total size that the TOTAL_BYTES extra is
            // checked against.
            exchange.sendResponseHeaders(200, BODY.length);
            OutputStream out = exchange.getResponseBody();
            try {
                if (path.equals("/slow.mp3")) {
                    // More than one chunk, then wait for the test before the rest.
                    out.write(BODY, 0, CHUNK + 1000);
                    out.flush();
                    // The wait gives up after 10 seconds and its result is ignored, so the rest of
                    // the body is still written after a timeout.
                    slowRelease.await(10, TimeUnit.SECONDS);
                    out.write(BODY, CHUNK + 1000, BODY.length - CHUNK - 1000);
                } else {
                    // A short first piece, so the reads do not fall on the chunk boundaries.
                    out.write(BODY, 0, 3000);
                    out.flush();
                    out.write(BODY, 3000, BODY.length - 3000);
                }
            } catch (IOException | InterruptedException e) {
                // The client stopped reading.
            }
        } else {
            // Any other path, e.g. /missing.mp3, gets 404 with no body.
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    /**
     * A null argument leaves that extra out, which is how the invalid-parameter cases are built.
     * The "tag" extra lets the tests check that the start intent's extras come back on every
     * broadcast.
     */
    private static Intent download(String uri, String toPath) {
        Intent intent = new Intent();
        if (uri != null) intent.putExtra(P + "extra.FROM_URI", uri);
        if (toPath != null) intent.putExtra(P + "extra.TO_PATH", toPath);
        intent.putExtra("tag", "mine");
        return intent;
    }

    /**
     * Polls every 10 ms for up to 20 seconds, idling the main looper before each check so that
     * queued local broadcasts are delivered first; on timeout it fails with the given label.
     */
    private void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out waiting for " + what);
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        // Keeps the text after the last dot, e.g. P + "FileDownloader.broadcast.PROGRESS" becomes
        // "PROGRESS".
        for (Intent intent : broadcasts) actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
        return actions;
    }

    private Intent last(String action) {
        Intent found = null;
        // Later matches overwrite found, so this returns the most recent broadcast with that
        // action, or null if there is none.
        for (Intent intent : broadcasts) if (intent.getAction().endsWith("." + action)) found = intent;
        return found;
    }

    /** Starts the service with the intent as the host does and waits for DOWNLOADED or ERROR. */
    private Intent run(Intent intent) throws InterruptedException {
        // Cleared first so that the ERROR or DOWNLOADED checked below can only come from this
        // start.
        broadcasts.clear();
        // The first start command gets startId 1.
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
        await("the download's end", () -> last("DOWNLOADED") != null || last("ERROR") != null);
        controller.destroy();
        // The last collected broadcast is the one returned and checked for the copied tag.
        Intent end = broadcasts.get(broadcasts.size() - 1);
        assertEquals("mine", end.getStringExtra("tag"));
        return end;
    }

    @Test
    public void downloadsThroughARedirectWithProgress() throws Exception {
        File file = new File(dir, "song.mp3");
        Intent intent = download(base + "/redirect", file.getPath());
        intent.putExtra(P + "extra.ACCEPT_HEADER", "audio/*");
        intent.putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
        run(intent);

        // DOWNLOADING comes first, then one PROGRESS at each chunk boundary and one at the end,
        // then DOWNLOADED.
        assertEquals(Arrays.asList("DOWNLOADING", "PROGRESS", "PROGRESS", "PROGRESS", "DOWNLOADED"), actions());
        long[] progress = new long[3];
        for (int i = 0; i < 3; i++) {
            // i + 1 skips the leading DOWNLOADING broadcast.
            Intent p = broadcasts.get(i + 1);
            progress[i] = p.getLongExtra(P + "extra.PROGRESS_BYTES", -1);
            assertEquals(BODY.length, p.getLongExtra(P + "extra.TOTAL_BYTES", -1));
        }
        // 2,097,152 and 4,194,304 at the boundaries, then 4,195,304 for the 1000-byte remainder.
        assertArrayEquals(new long[] {CHUNK, 2 * CHUNK, BODY.length}, progress);
        for (Intent b : broadcasts) {
            assertEquals("mine", b.getStringExtra("tag"));
            // FROM_URI reports the URI that was asked for, not the redirect target.
            assertEquals(base + "/redirect", b.getStringExtra(P + "extra.FROM_URI"));
        }
        assertEquals(file.getAbsolutePath(), last("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        // The followed request carried the ACCEPT_HEADER extra.
        assertEquals("audio/*", acceptHeader);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aDirectoryGetsTheFileNameFromTheUri() throws Exception {
        // When TO_PATH names a directory, the file takes the last segment of the URI path, here
        // track.mp3.
        Intent end = run(download(base + "/files/track.mp3", dir.getPath()));
        File file = new File(dir, "track.mp3");
        assertEquals(file.getAbsolutePath(), end.getStringExtra(P + "extra.TO_PATH"));
        assertEquals(BODY.length, file.length());
    }

    @Test
    public void anExistingFileIsFetchedAgainOnlyWithOverwrite() throws Exception {
        File file = new File(dir, "song.mp3");
        Files.write(file.toPath(), "old".getBytes(StandardCharsets.UTF_8));
        Intent intent = download(base + "/files/song.mp3", file.getPath());
        intent.putExtra(P + "extra.OVERWRITE", false);
        run(intent);
        // Without OVERWRITE the existing file is reported as DOWNLOADED straight away, and no
        // request reaches the server.
        assertEquals(Arrays.asList("DOWNLOADED"), actions());
        assertTrue(requests.isEmpty());
        // Still the 3 bytes of "old".
        assertEquals(3, file.length());

        intent.putExtra(P + "extra.OVERWRITE", true);
        run(intent);
        // Only the second run reached the server, so this is its single request.
        assertEquals(Arrays.asList("/files/song.mp3"), requests);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failuresBroadcastErrorWithAMessage() throws Exception {
        File file = new File(dir, "song.mp3");
        String message = run(download(base + "/missing.mp3", file.getPath())).getStringExtra(P + "extra.ERROR_MESSAGE");
        // The error message carries the HTTP status of the missing path.
        assertTrue(message, message.contains("404"));
        assertFalse(file.exists());

        Intent refused = download(base + "/page.html", file.getPath());
        refused.putStringArrayListExtra(P + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
        message = run(refused).getStringExtra(P + "extra.ERROR_MESSAGE");
        // A response whose content type is listed in UNACCEPTABLE_MIME_TYPES fails with a message
        // naming that type, and no file is left behind.
        assertTrue(message, message.contains("text/html"));
        assertFalse(file.exists());

        // A redirect to another protocol is not followed, so there is no file.
        message = run(download(base + "/to-https", file.getPath())).getStringExtra(P + "extra.ERROR_MESSAGE");
        // The message carries the status of the redirect response that was not followed.
        assertTrue(message, message.contains("302"));
        assertFalse(file.exists());

        // Missing FROM_URI or missing TO_PATH both give this resource string.
        String invalid = context.getString(R.string.error_invalid_parameters);
        assertEquals(invalid, run(download(null, file.getPath())).getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertEquals(invalid, run(download(base + "/files/song.mp3", null)).getStringExtra(P + "extra.ERROR_MESSAGE"));
        // actions() reflects only the last run, which broadcast ERROR without any DOWNLOADING
        // before it.
        assertEquals(Arrays.asList("ERROR"), actions());
    }

    /**
     * Builds a CANCEL start intent; a null uri still sets the extra, with a null value.
     */
    private static Intent cancel(String uri, long timestamp) {
        Intent intent = new Intent(P + "FileDownloader.action.CANCEL");
        intent.putExtra(P + "extra.FROM_URI", uri);
        intent.putExtra(P + "extra.TIMESTAMP", timestamp);
        return intent;
    }

    /** Starts a download that stalls after one chunk, sends the ignored cancels, then the real one. */
    private void cancelWhileRunning(Intent realCancel, Intent... ignored) throws Exception {
        broadcasts.clear();
        // A fresh latch per call, because the previous one has already been counted down.
        slowRelease = new CountDownLatch(1);
        File file = new File(dir, "slow.mp3");
        Intent intent = download(base + "/slow.mp3", file.getPath());
        // Cancels are matched against this start timestamp: in the calls below, 3000 cancels the
        // run while 1000 does not.
        intent.putExtra(P + "extra.TIMESTAMP", 2000L);
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
        await("first progress", () -> last("PROGRESS") != null);

        // The download took startId 1, so the following commands count up from 2.
        int startId = 2;
        for (Intent cancel : ignored) controller.withIntent(cancel).startCommand(0, startId++);
        assertNull(last("CANCELLED"));
        // None of the ignored cancels broadcast CANCELLED or stopped the service.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        controller.withIntent(realCancel).startCommand(0, startId);
        // The matching cancel broadcasts CANCELLED at once, carrying the running download's URI.
        assertEquals(base + "/slow.mp3", last("CANCELLED").getStringExtra(P + "extra.FROM_URI"));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        // Released only after destroy so that the worker's blocked read can finish and the worker
        // can reach its own end.
        slowRelease.countDown();
        // The worker ends with its own CANCELLED once the stalled transfer stops.
        await("the worker's end", () -> actions().lastIndexOf("CANCELLED") > actions().indexOf("CANCELLED"));
        assertFalse(file.exists());
        assertFalse(actions().contains("DOWNLOADED"));
    }

    @Test
    public void cancelStopsTheRunningDownloadOnly() throws Exception {
        String slow = base + "/slow.mp3";
        // Same URI with a later timestamp cancels; another URI, or the same URI with an earlier
        // timestamp, is ignored.
        cancelWhileRunning(cancel(slow, 3000L), cancel(base + "/files/other.mp3", 3000L), cancel(slow, 1000L));
        // A null URI with timestamp 0 also cancels the running download.
        cancelWhileRunning(cancel(null, 0L));
        // A cancel with no extras at all cancels whatever is running too.
        cancelWhileRunning(new Intent(P + "FileDownloader.action.CANCEL"));
    }

    @Test
    public void anIgnoredCancelLeavesTheQueueToDownloadOn() throws Exception {
        broadcasts.clear();
        slowRelease = new CountDownLatch(1);
        ServiceController<FileDownloader> controller = Robolectric.buildService(FileDownloader.class,
                download(base + "/slow.mp3", new File(dir, "slow.mp3").getPath())).create().startCommand(0, 1);
        await("first progress", () -> last("PROGRESS") != null);
        // This cancel names another URI, so it is ignored; the next download is then queued as
        // startId 3.
        controller.withIntent(cancel(base + "/files/other.mp3", 0L)).startCommand(0, 2);
        controller.withIntent(download(base + "/files/next.mp3", dir.getPath())).startCommand(0, 3);
        slowRelease.countDown();
        // Two DOWNLOADED broadcasts mean both the stalled download and the queued one finished.
        await("the next download", () -> actions().lastIndexOf("DOWNLOADED") > actions().indexOf("DOWNLOADED"));
        controller.destroy();
        assertFalse(actions().contains("ERROR"));
        assertFalse(actions().contains("CANCELLED"));
    }

    @Test
    public void networkUtilFollowsTheActiveNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set to CONNECTED, then DISCONNECTED, then removed; only the first
        // makes isAvailable true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtil.isAvailable());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(NetworkUtil.isAvailable());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetworkUtil.isAvailable());
    }
}
