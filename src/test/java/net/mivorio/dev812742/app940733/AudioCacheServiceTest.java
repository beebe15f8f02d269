/*
 * Drives AudioCacheService under Robolectric against a local HTTP server and follows each job
 * through the broadcasts it sends. The server answers every path with the current body as
 * audio/mpeg, except paths starting with /missing, which get a 404. Each test binds a client and
 * sends action intents through the service controller. It then runs each IntentService the app
 * started (loader, downloader, saver, updater) by hand, in the order it expects. Finally it checks
 * the broadcast sequence, the files on disk, the map entries and the foreground state.
 */
package net.mivorio.dev812742.app940733;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The audio cache's jobs, through its intents and a client bound with ServiceBinder. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Common prefix of the action, extra and broadcast names built below.
     */
    private static final String P = "net.mivorio.dev812742.app940733.";
    private static final String BROADCAST = P + "AudioCache.broadcast.";
    /**
     * Any bytes will do, because the tests compare the stored file with what the server sent and
     * never decode it.
     */
    private static final byte[] SONG = "not really an mp3".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    private HttpServer server;
    /**
     * Read by the server handler on each request, so a test can change it between downloads, as
     * the overwrite test does.
     */
    private byte[] body = SONG;
    private ServiceController<AudioCacheService> controller;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = !exchange.getRequestURI().getPath().startsWith("/missing");
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            byte[] answer = body;
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? answer.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) out.write(answer);
            }
        });
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE",
                "DELETED", "SAVED", "LOADED", "ERROR"})
            filter.addAction(BROADCAST + action);
        // A filter with categories matches intents whose categories are all in it; DEFAULT lets
        // broadcasts carrying that category through, and ones with no category match anyway.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives the test: leave no receiver in it
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // controller is set by bind, which every test reaches directly or through downloadSong.
        controller.destroy();
        server.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** Creates the service, binds a client to it as an activity would, and makes cache "key" current. */
    @SuppressWarnings("unchecked")
    private AudioCacheService bind(String key) throws Exception {
        controller = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService client = ((ServiceBinder<AudioCacheService>) controller.get()
                .onBind(new Intent(app, AudioCacheService.class))).getService();
        // Making the key current starts an AudioCacheLoader. Running it here means the map is
        // loaded, or its ERROR sent when there is no file yet, before the test goes on.
        client.setCurrentKey(key, false);
        runNext(AudioCacheLoader.class);
        return client;
    }

    private void send(String action, String extra, String value) {
        Intent intent = new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value);
        // Delivers the intent to onStartCommand as the system would, with flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** Runs the next service the app started, which must be of the given class, as the system would. */
    private void runNext(Class<? extends IntentService> type) throws Exception {
        // Takes the oldest started-service intent, so runNext calls must follow the order in which
        // the app started its services.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        IntentService service = Robolectric.buildService(type, intent).create().get();
        // onHandleIntent is protected, so it is called by reflection. The job thus runs on the
        // test thread, and the main looper is idled afterwards so that queued work, such as
        // LocalBroadcastManager deliveries, runs.
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            String action = intent.getAction().substring(BROADCAST.length());
            // STATUS_CHANGE broadcasts are listed by their STATUS extra, such as QUEUED or READY,
            // so one list shows both kinds in arrival order.
            actions.add(action.equals("STATUS_CHANGE") ? intent.getStringExtra(P + "extra.STATUS") : action);
        }
        return actions;
    }

    private Intent last(String action) {
        Intent found = null;
        // Keeps overwriting found, so the latest matching broadcast wins.
        for (Intent intent : received)
            if (intent.getAction().equals(BROADCAST + action)) found = intent;
        return found;
    }

    /** Makes cache "key" current (its file is not there yet) and downloads song.mp3 into it. */
    private AudioCacheService downloadSong(String key) throws Exception {
        AudioCacheService client = bind(key);
        send("DOWNLOAD", "FROM_URI", url("song.mp3"));
        // Queuing the download puts the service in the foreground with a notification at once,
        // before anything is fetched.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        runNext(FileDownloader.class);
        runNext(AudioCacheSaver.class);     // saved once no download runs
        return client;
    }

    @Test
    public void downloadQueuesFetchesIntoTheCacheAndBroadcasts() throws Exception {
        AudioCacheService client = downloadSong("cache_dl");
        String path = client.getPath(url("song.mp3"));
        assertEquals(new File(app.getFilesDir(), "audio_cache").getAbsolutePath(), new File(path).getParent());
        assertTrue(path, path.endsWith("_song.mp3"));
        assertArrayEquals(SONG, Files.readAllBytes(new File(path).toPath()));
        // ERROR comes from bind, since cache_dl has no map file yet, and SAVED comes from the
        // saver. The list must match exactly, so any extra or reordered broadcast fails the test.
        assertEquals(Arrays.asList("ERROR", "QUEUED", "DOWNLOADING", "DOWNLOADING", "DOWNLOADED", "DOWNLOADED", "SAVED"),
                actions());
        assertEquals(path, last("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, client.getItem(url("song.mp3")).status);
        // Right after the download, isReady is false; the repeat-download test shows that READY
        // comes only with a later request.
        assertFalse(client.isReady(url("song.mp3")));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void downloadWithOverwriteFetchesACachedUriAgainIntoANewFile() throws Exception {
        AudioCacheService client = downloadSong("cache_overwrite");
        String old = client.getPath(url("song.mp3"));
        body = "version 2".getBytes();
        controller.withIntent(new Intent(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", url("song.mp3"))
                .putExtra(P + "extra.OVERWRITE", true)).startCommand(0, 2);
        runNext(FileDownloader.class);
        String path = client.getPath(url("song.mp3"));
        // The new content lands in a new file rather than rewriting the old one.
        assertFalse(path.equals(old));
        assertArrayEquals(body, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void twoUrisWithOneFileNameEachGetTheirOwnFile() throws Exception {
        AudioCacheService client = bind("cache_two");
        send("DOWNLOAD", "FROM_URI", url("a/song.mp3"));
        send("DOWNLOAD", "FROM_URI", url("b/song.mp3"));
        // Each send started its own downloader, and they are run in the order queued.
        runNext(FileDownloader.class);
        runNext(FileDownloader.class);
        String a = client.getPath(url("a/song.mp3")), b = client.getPath(url("b/song.mp3"));
        // Both URIs end in song.mp3, yet their cached paths must differ and both files must exist.
        assertFalse(a.equals(b));
        assertTrue(new File(a).exists() && new File(b).exists());
    }

    @Test
    public void downloadOfAFileAlreadyThereReportsItReady() throws Exception {
        AudioCacheService client = downloadSong("cache_again");
        received.clear();
        send("DOWNLOAD", "FROM_URI", url("song.mp3"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("READY", "ALREADY_IN_CACHE"), actions());
        assertEquals(client.getPath(url("song.mp3")), last("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertTrue(client.isReady(url("song.mp3")));
        assertNull(shadowOf(app).getNextStartedService());
        // Nothing is downloading, so no notification is left up.
        assertTrue(shadowOf(client).isForegroundStopped());
    }

    @Test
    public void withoutANetworkNothingIsQueued() throws Exception {
        AudioCacheService client = bind("cache_offline");
        // With no active network, downloadSimple must give false before anything is queued.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(client.downloadSimple(url("song.mp3")));
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(client.isReady(url("song.mp3")));
        // A URI with no file gives an empty path, not null.
        assertEquals("", client.getPath(url("song.mp3")));
        // Nothing was queued, so the service never went to the foreground.
        assertNull(shadowOf(client).getLastForegroundNotification());
    }

    @Test
    public void deleteRemovesTheFile() throws Exception {
        AudioCacheService client = downloadSong("cache_del");
        String path = client.getPath(url("song.mp3"));
        send("DELETE", "FROM_URI", url("song.mp3"));
        // DELETED arrives without any runNext, so the test waits for it: up to 100 tries 20 ms
        // apart, about 2 s, idling the main looper each time to deliver what was queued.
        for (int i = 0; i < 100 && last("DELETED") == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(path, last("DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(client.hasFile(url("song.mp3")));
        // After the deletion the URI has no file, yet isReady is true.
        assertTrue(client.isReady(url("song.mp3")));
    }

    @Test
    public void saveAndLoadRoundTripTheMap() throws Exception {
        AudioCacheService client = bind("cache_save");
        assertEquals(Arrays.asList("ERROR"), actions());      // no file yet
        client.setStatus(url("song.mp3"), CacheItem.CacheStatus.DOWNLOADED);
        client.setMarked(url("song.mp3"), true);
        // A null FILENAME means the current cache, cache_save, as the SAVED extra confirms.
        send("SAVE_CACHE", "FILENAME", null);           // the current cache
        runNext(AudioCacheSaver.class);
        assertEquals("cache_save", last("SAVED").getStringExtra(P + "extra.FILENAME"));

        // Another service, with nothing in memory, finds the map in the file
        controller.destroy();
        // Clears leftover started services so that bind's runNext takes the new service's loader.
        shadowOf(app).clearStartedServices();
        // Clearing the in-memory map for this key makes the new service read the file instead of
        // reusing memory.
        AudioCacheService.putCacheMap("cache_save", null);
        AudioCacheService other = bind("cache_save");
        assertEquals("cache_save", last("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, other.getItem(url("song.mp3")).status);
        assertTrue(other.getItem(url("song.mp3")).marked);

        received.clear();
        send("LOAD_CACHE", "FILENAME", "cache_missing");
        runNext(AudioCacheLoader.class);
        // A map file that does not exist yields ERROR alone.
        assertEquals(Arrays.asList("ERROR"), actions());
    }

    @Test
    public void downloadForAnotherCacheLandsInThatCachesFile() throws Exception {
        AudioCacheService client = bind("cache_first");
        send("DOWNLOAD", "FROM_URI", url("other.mp3"));
        // The download was queued for cache_first, and cache_second becomes current before it
        // runs.
        client.setCurrentKey("cache_second", false);
        runNext(FileDownloader.class);
        // The loader started by the key change was queued after the downloader, so it runs second.
        runNext(AudioCacheLoader.class);    // cache_second's
        // Cleared so that the DOWNLOADED read below can only come from the updater's run.
        received.clear();
        runNext(AudioCacheUpdater.class);
        String path = last("DOWNLOADED").getStringExtra(P + "extra.TO_PATH");
        assertTrue(path, path.endsWith("_other.mp3"));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());

        AudioCacheMap first = AudioCacheMap.readFrom(app, "cache_first");
        assertTrue(first.hasFile(url("other.mp3")));
        assertEquals(path, first.getPath(url("other.mp3")));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, first.getItem(url("other.mp3")).status);
        // The current map is now cache_second's, so the file is recorded only in cache_first's
        // saved map.
        assertFalse(client.hasFile(url("other.mp3")));
    }

    @Test
    public void failedDownloadReportsTheFileAndMessage() throws Exception {
        AudioCacheService client = bind("cache_err");
        received.clear();
        send("DOWNLOAD", "FROM_URI", url("missing.mp3"));
        runNext(FileDownloader.class);
        assertEquals(CacheItem.CacheStatus.ERROR, client.getItem(url("missing.mp3")).status);
        Intent error = last("ERROR");
        assertEquals(url("missing.mp3"), error.getStringExtra(P + "extra.FILE"));
        // The message carries the HTTP status, 404 here.
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("404"));
        assertTrue(shadowOf(controller.get()).isForegroundStopped());

        runNext(AudioCacheSaver.class);     // saved once no download runs

        // One that fails after another cache became current ends too, and can be asked for again.
        send("DOWNLOAD", "FROM_URI", url("missing.mp3"));
        // Each new download request puts the service back in the foreground; one that fails after
        // the key changed still leaves the foreground, and the same URI can then be requested
        // again.
        assertFalse(shadowOf(controller.get()).isForegroundStopped());
        client.setCurrentKey("cache_err_next", false);
        runNext(FileDownloader.class);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        send("DOWNLOAD", "FROM_URI", url("missing.mp3"));
        assertFalse(shadowOf(controller.get()).isForegroundStopped());
    }
}
