/*
 * Runs the playlist manager's save, load, expand and cancel jobs by building the service under
 * Robolectric and calling its worker method directly, then collecting the local broadcasts it
 * answers with. A receiver registered before each test gathers every result action, and
 * broadcasts() drains what it gathered after idling the main looper. The current playlist and
 * AudioService.playlist are statics that outlive a test, so each test starts with both cleared.
 * readStatus and isLoadingOrExpanding read the job status the manager records for the app context.
 */
package net.mivorio.dev812742.app940733;

import static net.mivorio.dev812742.app940733.Audio571745_PlaylistManager.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The playlist manager's jobs, each started by its intent and answered by a local broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Context shared with the service under test, so a file it saves is found here through
     * getFileStreamPath.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled on the main looper by receiver and emptied by broadcasts(); tests only read the
     * copies that broadcasts() returns.
     */
    private final List<Intent> received = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {BROADCAST_PLAYLIST_LOADED, BROADCAST_PLAYLIST_EXPANDED,
                BROADCAST_PLAYLIST_NOT_LOADED, BROADCAST_PLAYLIST_SAVED, BROADCAST_ERROR}) {
            filter.addAction(action);
        }
        // IntentFilter matching rejects an intent carrying a category the filter lacks, so the
        // default category is added in case broadcasts carry it; intents with no category still
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        // A playlist left over from an earlier test would otherwise turn the first, failing expand
        // in the expand test into a success.
        setCurrentPlaylist(null);
        AudioService.playlist = null;
    }

    @After
    public void stopListening() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
    }

    private static Intent intent(String action) {
        // Explicit intent for the manager class; the action alone selects the job, and extras
        // carry its arguments.
        return new Intent(action, null, RuntimeEnvironment.getApplication(), Audio571745_PlaylistManager.class);
    }

    /** Handles the intent as the service's worker does and returns what it broadcast. */
    private List<Intent> run(Intent intent) {
        // create() runs the service's onCreate, and the worker method is then called on the test
        // thread, so the job has finished and sent its broadcasts before destroy() and
        // broadcasts() run.
        ServiceController<Audio571745_PlaylistManager> controller =
                Robolectric.buildService(Audio571745_PlaylistManager.class, intent).create();
        controller.get().onHandleIntent(intent);
        controller.destroy();
        return broadcasts();
    }

    private List<Intent> broadcasts() {
        // LocalBroadcastManager delivers through the main looper, so onReceive has not run until
        // the looper is idled; copying then clearing means each call returns only what arrived
        // since the previous one.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> out = new ArrayList<>(received);
        received.clear();
        return out;
    }

    private static void assertBroadcast(Intent intent, String action, String status) {
        assertEquals(action, intent.getAction());
        assertEquals(status, intent.getStringExtra(EXTRA_STATUS));
    }

    /** The four arrays are the ones the app ships (the launcher's), as no audio arrays exist. */
    private static Intent expandIntent() {
        // Descriptions reuse the titles and types reuse the class names, so the expand test checks
        // only file and title per track.
        return intent(ACTION_EXPAND)
                .putExtra(EXTRA_FILES_RES_ID, R.array.launcher_classes)
                .putExtra(EXTRA_TITLES_RES_ID, R.array.launcher_titles)
                .putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.launcher_titles)
                .putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.launcher_classes);
    }

    private static Playlist twoTracks() {
        // The id pl-7 comes back as EXTRA_PLAYLIST_ID in load, expand and cancel broadcasts;
        // autoPlay is left unset, and the load test expects it false after the round trip.
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander("pl-7", "Evening");
        expander.shuffleMode = true;
        expander.repeatMode = 2;
        expander.continuousPlay = true;
        return expander.addTracks(new String[] {"a.mp3", "b.ogg"}, new String[] {"A", "B"},
                new String[] {"first", "second"}, new String[] {"audio", "stream"}).build();
    }

    @Test
    public void savedPlaylistLoadsBackWithItsTracksAndModes() {
        setCurrentPlaylist(twoTracks());
        Intent save = intent(ACTION_SAVE).putExtra(EXTRA_FILENAME, "evening.pl");
        List<Intent> saved = run(save);
        assertEquals(1, saved.size());
        assertEquals(BROADCAST_PLAYLIST_SAVED, saved.get(0).getAction());
        assertEquals("evening.pl", saved.get(0).getStringExtra(EXTRA_FILENAME));
        // After a save the recorded status is SAVED; the successful load below replaces it with
        // FRESH.
        assertEquals(PlaylistStatus.SAVED, readStatus(app));

        setCurrentPlaylist(null);
        // The current playlist is cleared first, so any playlist present afterwards can only have
        // come from the file.
        List<Intent> loaded = run(createLoadIntent(app, "evening.pl"));
        assertEquals(1, loaded.size());
        assertEquals(BROADCAST_PLAYLIST_LOADED, loaded.get(0).getAction());
        assertEquals("pl-7", loaded.get(0).getStringExtra(EXTRA_PLAYLIST_ID));
        assertEquals(PlaylistStatus.FRESH, readStatus(app));
        Playlist playlist = getCurrentPlaylist();
        assertSame(playlist, AudioService.playlist);
        assertEquals("Evening", playlist.name);
        assertTrue(playlist.shuffleMode);
        assertEquals(2, playlist.repeatMode);
        assertFalse(playlist.autoPlay);
        assertTrue(playlist.continuousPlay);
        assertEquals(2, playlist.tracks.size());
        Playlist.Track second = playlist.tracks.get(1);
        assertEquals("b.ogg|B|second|stream",
                second.file + "|" + second.title + "|" + second.description + "|" + second.type);
    }

    @Test
    public void loadReportsStaleMissingUnreadableAndUnnamedFiles() throws Exception {
        setCurrentPlaylist(twoTracks());
        run(intent(ACTION_SAVE).putExtra(EXTRA_FILENAME, "old.pl"));
        // Sleeping 20 ms before a load with EXTRA_MAX_AGE_MILLISECS of 10 makes the file at least
        // 20 ms old, more than the 10 allowed, so it is reported STALE rather than loaded.
        Thread.sleep(20);
        List<Intent> stale = run(createLoadIntent(app, "old.pl").putExtra(EXTRA_MAX_AGE_MILLISECS, 10L));
        assertBroadcast(stale.get(0), BROADCAST_PLAYLIST_NOT_LOADED, "STALE");
        assertBroadcast(run(createLoadIntent(app, "none.pl")).get(0), BROADCAST_PLAYLIST_NOT_LOADED, "NOT_FOUND");
        // A zero-length file exists but holds no playlist, which is reported as ERROR_LOADING
        // rather than NOT_FOUND.
        new FileOutputStream(app.getFileStreamPath("empty.pl")).close();
        assertBroadcast(run(createLoadIntent(app, "empty.pl")).get(0), BROADCAST_PLAYLIST_NOT_LOADED, "ERROR_LOADING");
        // An empty filename is answered with BROADCAST_ERROR instead of
        // BROADCAST_PLAYLIST_NOT_LOADED, and it leaves ERROR_LOADING as the recorded status.
        List<Intent> unnamed = run(createLoadIntent(app, ""));
        assertEquals(1, unnamed.size());
        assertBroadcast(unnamed.get(0), BROADCAST_ERROR, "ERROR_LOADING");
        assertEquals(PlaylistStatus.ERROR_LOADING, readStatus(app));
    }

    @Test
    public void expandBuildsFromTheNamedArraysKeepingModesAndSavesWhenAsked() {
        Intent expand = expandIntent();
        // Expanding with no current playlist fails with a single ERROR_EXPANDING broadcast.
        List<Intent> none = run(expand);
        assertEquals(1, none.size());
        assertBroadcast(none.get(0), BROADCAST_ERROR, "ERROR_EXPANDING");

        Playlist base = twoTracks();
        setCurrentPlaylist(base);
        List<Intent> expanded = run(expand);
        assertEquals(1, expanded.size());
        assertEquals(BROADCAST_PLAYLIST_EXPANDED, expanded.get(0).getAction());
        assertEquals("pl-7", expanded.get(0).getStringExtra(EXTRA_PLAYLIST_ID));
        Playlist playlist = getCurrentPlaylist();
        assertSame(playlist, AudioService.playlist);
        String[] classes = app.getResources().getStringArray(R.array.launcher_classes);
        String[] titles = app.getResources().getStringArray(R.array.launcher_titles);
        // The track count equals the array length, so the base's two tracks are not appended to
        // the expanded playlist.
        assertEquals(classes.length, playlist.tracks.size());
        Playlist.Track last = playlist.tracks.get(classes.length - 1);
        assertEquals(classes[classes.length - 1], last.file);
        assertEquals(titles[classes.length - 1], last.title);
        // The four modes are joined into one string so a mismatch shows all of them at once; the
        // expanded playlist must carry the base's values.
        assertEquals(base.shuffleMode + " " + base.repeatMode + " " + base.autoPlay + " " + base.continuousPlay,
                playlist.shuffleMode + " " + playlist.repeatMode + " " + playlist.autoPlay + " " + playlist.continuousPlay);
        assertEquals(PlaylistStatus.EXPANDED, readStatus(app));
        // Expanding without the save flag writes no file.
        assertFalse(app.getFileStreamPath("expanded.pl").exists());

        // putExtra changes the same expand intent object, so the filename and save flag are added
        // to it rather than to a copy.
        List<Intent> savedToo = run(expand.putExtra(EXTRA_FILENAME, "expanded.pl")
                .putExtra(EXTRA_SAVE_AFTER_EXPANDING, true));
        // The expanded broadcast comes first, then the saved one, and the final status is SAVED,
        // not EXPANDED.
        assertEquals(BROADCAST_PLAYLIST_EXPANDED, savedToo.get(0).getAction());
        assertEquals(BROADCAST_PLAYLIST_SAVED, savedToo.get(1).getAction());
        assertTrue(app.getFileStreamPath("expanded.pl").exists());
        assertEquals(PlaylistStatus.SAVED, readStatus(app));
    }

    @Test
    public void cancelStopsARunningLoadWhoseStatusShowsInThePreferences() throws Exception {
        setCurrentPlaylist(twoTracks());
        run(intent(ACTION_SAVE).putExtra(EXTRA_FILENAME, "whole.pl"));
        byte[] whole = java.nio.file.Files.readAllBytes(app.getFileStreamPath("whole.pl").toPath());
        setCurrentPlaylist(null);
        // A pipe stands for a slow file: the load waits on it until the test writes.
        File pipe = app.getFileStreamPath("slow.pl");
        // mkfifo must exit with 0, so this test needs a system that has the command; reading from
        // a FIFO waits until a writer supplies data.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Intent load = createLoadIntent(app, "slow.pl");
        ServiceController<Audio571745_PlaylistManager> controller =
                Robolectric.buildService(Audio571745_PlaylistManager.class, load).create();
        // The load runs on its own thread because it blocks on the pipe; the test thread plays the
        // writer and sends the cancel.
        Thread worker = new Thread(() -> controller.get().onHandleIntent(load));
        worker.start();
        // Opening a FIFO for writing blocks until the worker has opened it for reading, so inside
        // this block the load is known to be under way.
        try (FileOutputStream out = new FileOutputStream(pipe)) {
            assertTrue(isLoadingOrExpanding(app));
            assertFalse(isExpanding(app));
            // The cancel goes through startCommand on the test thread while the worker still waits
            // for data.
            controller.withIntent(intent(ACTION_CANCEL)).startCommand(0, 2);
            // The whole saved file is written so the worker's read can complete, so the outcome
            // shows the cancel was honored rather than the read failing for lack of data.
            out.write(whole);
        }
        // The five-second bound keeps a worker stuck on the pipe from hanging the test.
        worker.join(5000);
        List<Intent> cancelled = broadcasts();
        assertEquals(1, cancelled.size());
        assertBroadcast(cancelled.get(0), BROADCAST_ERROR, "CANCELLED_LOADING");
        assertFalse(isLoadingOrExpanding(app));
        // A cancelled load installs nothing, either in the manager or in AudioService.
        assertNull(getCurrentPlaylist());
        assertNull(AudioService.playlist);
    }

    @Test
    public void cancelArrivingBeforeAQueuedExpandOrLoadStopsIt() {
        Playlist base = twoTracks();
        setCurrentPlaylist(base);
        Intent expand = expandIntent();
        ServiceController<Audio571745_PlaylistManager> controller =
                Robolectric.buildService(Audio571745_PlaylistManager.class, expand).create();
        // The cancel is delivered before the worker handles the expand, as if it had arrived while
        // the expand was still queued.
        controller.withIntent(intent(ACTION_CANCEL)).startCommand(0, 2);
        controller.get().onHandleIntent(expand);
        List<Intent> cancelled = broadcasts();
        assertEquals(1, cancelled.size());
        assertBroadcast(cancelled.get(0), BROADCAST_ERROR, "CANCELLED_EXPANDING");
        assertEquals("pl-7", cancelled.get(0).getStringExtra(EXTRA_PLAYLIST_ID));
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, readStatus(app));
        // The base playlist stays current; the cancelled expand does not replace it.
        assertSame(base, getCurrentPlaylist());

        // A queued load is stopped the same way, and its playlist never reaches playback.
        run(intent(ACTION_SAVE).putExtra(EXTRA_FILENAME, "queued.pl"));
        Intent load = createLoadIntent(app, "queued.pl");
        controller = Robolectric.buildService(Audio571745_PlaylistManager.class, load).create();
        controller.withIntent(intent(ACTION_CANCEL)).startCommand(0, 2);
        controller.get().onHandleIntent(load);
        assertBroadcast(broadcasts().get(0), BROADCAST_ERROR, "CANCELLED_LOADING");
        assertSame(base, getCurrentPlaylist());
        // listen() cleared AudioService.playlist, so null here shows the cancelled load never
        // handed its playlist to playback.
        assertNull(AudioService.playlist);
    }
}
