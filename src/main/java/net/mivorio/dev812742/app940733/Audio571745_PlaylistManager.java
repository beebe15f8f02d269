/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * field and in private shared preferences, so the static query helpers can read progress from
 * other components. The loaded or expanded playlist is kept in a static field that callers reach
 * through getCurrentPlaylist, and it is also handed to AudioService. A cancel request arrives
 * through onStartCommand, which sets the cancelled flag and cancels the active store or expander
 * so the worker sees it at its next check.
 */
package net.mivorio.dev812742.app940733;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio571745_PlaylistManager extends IntentService {
  private static final String BROADCAST_PREFIX =
      "net.mivorio.dev812742.app940733.Audio571745.PlaylistManager.broadcast.";
  private static final String ACTION_PREFIX =
      "net.mivorio.dev812742.app940733.Audio571745.PlaylistManager.action.";
  private static final String EXTRA_PREFIX =
      "net.mivorio.dev812742.app940733.PlaylistManager.extra.";

  public static final String ACTION_LOAD = ACTION_PREFIX + "LOAD";
  public static final String ACTION_EXPAND = ACTION_PREFIX + "EXPAND";
  public static final String ACTION_SAVE = ACTION_PREFIX + "SAVE";
  public static final String ACTION_CANCEL = ACTION_PREFIX + "CANCEL";

  public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
  public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
  public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
  public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
  public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

  public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
  public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
  public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
  public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
  public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

  private static final String PREF_NAME = "net.mivorio.dev812742.app940733.Audio571745.PlaylistManager";
  private static final String PREF_STATUS = "STATUS";

  private LocalBroadcastManager localBroadcastManager;
  /**
   * Shared by all instances and by the static accessors. It is set after a successful load or
   * expand and read by ACTION_SAVE and ACTION_EXPAND.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent runs
   * on the worker. setStatus mirrors it into preferences.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile boolean cancelled;
  /**
   * Each load and each save replaces this, so it refers to whichever store operation ran last.
   */
  private volatile Playlist.PlaylistStore loader;
  private volatile Playlist.PlaylistExpander expander;

  public Audio571745_PlaylistManager() {
    super("Audio571745_PlaylistManager");
  }

  /**
   * Builds a load request with a max age of 0, which turns off the staleness check in
   * loadPlaylist, so a readable stored playlist is accepted however old it is.
   */
  static Intent createLoadIntent(Context context, String filename) {
    Intent intent = new Intent(ACTION_LOAD, null, context, Audio571745_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  public static String getActionPrefix() {
    return "net.mivorio.dev812742.app940733.Audio571745.PlaylistManager.";
  }

  /**
   * Reads the status that setStatus persisted and falls back to UNKNOWN when nothing is stored.
   * The stored string goes to valueOf, so it must be one of the enum names that setStatus writes.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(PREF_STATUS)) {
      status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus currentStatus = readStatus(context);
    return currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING;
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  // True if the stored state is SAVING or EXPANDING. Note that this does not mean it's _actually_
  // saving/expanding, there's a small chance that these may not be taking place (e.g. if the
  // process was killed).
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus currentStatus = readStatus(context);
    return currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Runs on the main thread before the intent is queued, so a cancel takes effect while an
    // earlier request is still inside onHandleIntent. The intent is still passed to super and
    // later reaches the empty ACTION_CANCEL branch.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      this.cancelled = true;
      if (loader != null) {
        this.loader.state = Playlist.PlaylistStore.LoadState.CANCELLED;
      }
      if (expander != null) {
        this.expander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;
    final String action = intent.getAction();
    if (ACTION_LOAD.equals(action)) {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra(EXTRA_FILENAME);
      // Defaults to one day
      long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
      } else {
        Playlist playlist = loadPlaylist(filename, maxAge);
        // Cancellation is checked before the result, so a playlist that finished loading after a
        // cancel is reported as CANCELLED_LOADING and is not published.
        if (cancelled
            || (loader != null && loader.isCancelled())
            || (expander != null && expander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(filename, null);
        } else if (playlist != null) {
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // Stored before the broadcast so that receivers calling getCurrentPlaylist see the new
          // playlist.
          currentPlaylist = playlist;
          broadcast.putExtra(EXTRA_FILENAME, filename);
          broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
          localBroadcastManager.sendBroadcast(broadcast);
        } else {
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          // The status here is whatever loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
          // still LOADING when the store ended in FAILED.
          broadcast.putExtra(EXTRA_STATUS, status.name());
          broadcast.putExtra(EXTRA_FILENAME, filename);
          localBroadcastManager.sendBroadcast(broadcast);
        }
      }
    } else if (ACTION_EXPAND.equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      // Takes a snapshot of the shared playlist, so a later change to currentPlaylist does not
      // affect this expansion.
      Playlist basePlaylist = currentPlaylist;
      if (basePlaylist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      Playlist playlist = null;
      String playlistID = basePlaylist.id;
      boolean saveAfterExpanding = false;

      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, basePlaylist.id);
        return;
      } else if (basePlaylist != null) {
        Resources res = getResources();
        if (res != null) {
          // Each ID defaults to 0 when its extra is missing. All four must name string arrays,
          // because getStringArray throws Resources.NotFoundException for an ID it cannot resolve.
          int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving after expansion is honoured only when the request carries a filename. A null
          // filename passes this test, and savePlaylist then reports ERROR_SAVING.
          if (!"".equals(filename)) {
            saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          }
          // Kept in the field so that onStartCommand and onDestroy can cancel it while addTracks
          // runs.
          expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);
          if (expander != null) {
            // Retrieve resource arrays
            String[] filesArray = res.getStringArray(filesResID);
            String[] titlesArray = res.getStringArray(titlesResID);
            String[] descriptionsArray = res.getStringArray(descriptionsResID);
            String[] trackTypesArray = res.getStringArray(trackTypesResID);

            // Copy settings from previous playlist
            expander.shuffleMode = basePlaylist.shuffleMode;
            expander.repeatMode = basePlaylist.repeatMode;
            expander.autoPlay =  basePlaylist.autoPlay;
            expander.continuousPlay = basePlaylist.continuousPlay;

            playlist = expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
          }
        }
      }

      // A cancelled expander takes precedence over any playlist that build returned.
      if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, playlistID);
      } else if (playlist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        // AudioService is given the expanded playlist, as currentPlaylist is below.
        AudioService.onPlaylistExpanded(playlist);
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = playlist;
        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(broadcast);
        // Runs after the expanded broadcast, so listeners receive EXPANDED first and then SAVED or
        // ERROR.
        if (saveAfterExpanding) {
          savePlaylist(playlist, intent.getStringExtra(EXTRA_FILENAME));
        }
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, playlistID);
      }
    } else if (ACTION_SAVE.equals(action)) {
      setStatus(PlaylistStatus.SAVING);
      // Saves whatever playlist the shared field holds. With no playlist loaded, savePlaylist
      // reports ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
    } else if (ACTION_CANCEL.equals(action)) {
      // This is handled in the onStartCommand() function
    }
  }

  @Override
  public void onDestroy() {
    // While the status is SAVING, the store's state is left as it is, so a write in progress is
    // not marked CANCELLED. In any other status, a load or save still running is marked cancelled.
    if (status != PlaylistStatus.SAVING && loader != null
        && (loader.state == Playlist.PlaylistStore.LoadState.LOADING
        || loader.state == Playlist.PlaylistStore.LoadState.SAVING)) {
      loader.state = Playlist.PlaylistStore.LoadState.CANCELLED;
    }
    // Only an expander that has not finished, meaning one that is PENDING or RUNNING, is
    // cancelled.
    if (expander != null
        && (expander.state == Playlist.PlaylistExpander.ExpandState.PENDING
        || expander.state == Playlist.PlaylistExpander.ExpandState.RUNNING)) {
      expander.cancel();
    }
    super.onDestroy();
  }

  /**
   * Writes synchronously with commit, so a static reader such as isExpanding sees the new status
   * as soon as this returns. The field is set first because broadcastError reads it.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;
    SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor e = prefs.edit();
      if (e != null) {
        e.putString(PREF_STATUS, newStatus.name());
        e.commit();
      }
    }
  }

  /**
   * Returns null for any outcome other than success and leaves the reason in status. Example: with
   * maxAgeMilliSecs 86400000 and a store created 90000000 ms before timeNow, timeSinceCreation
   * exceeds the limit and STALE is set. A creation time after timeNow gives a negative age and is
   * also treated as STALE.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
    Playlist playlist = null;
    loader = new Playlist.PlaylistStore();
    if (loader != null) {
      try {
        // Taken before load, so the age is measured from when the request started rather than
        // after reading.
        long timeNow = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !(loader.state == Playlist.PlaylistStore.LoadState.FAILED)) {
          long timeOfCreation = loader.creationTime;
          long timeSinceCreation = timeNow - timeOfCreation;
          if (maxAgeMilliSecs > 0 && (timeSinceCreation < 0 || timeSinceCreation > maxAgeMilliSecs)) {
            setStatus(PlaylistStatus.STALE);
          } else {
            playlist = new Playlist(loader, this, (byte) 0);
            setStatus(PlaylistStatus.FRESH);
            // A load cancelled meanwhile is reported as cancelled, so playback never gets it.
            if (!cancelled) AudioService.onPlaylistLoaded(playlist);
          }
        }
      } catch (FileNotFoundException fnf) {
        // Caught before IOException because FileNotFoundException is its subclass, which gives a
        // missing file its own status.
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Sends SAVED with the filename on success, and ERROR on rejected input or a failed write.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    } else {
      setStatus(PlaylistStatus.SAVING);
      // Wraps the playlist in a store for writing and replaces the field, so a cancel or onDestroy
      // now acts on this store.
      this.loader = new Playlist.PlaylistStore(playlist);
      if (loader != null) {
        try {
          loader.state = Playlist.PlaylistStore.LoadState.SAVING;
          DataOutputStream dos = null;
          try {
            // openFileOutput with MODE_PRIVATE writes to the app's internal storage and replaces
            // any existing file of that name.
            dos = new DataOutputStream(
                new BufferedOutputStream(
                    openFileOutput(filename,
                        Context.MODE_PRIVATE)));
            loader.write(dos);
            loader.state = Playlist.PlaylistStore.LoadState.COMPLETED;
          } catch(IOException ioe) {
            // Marked FAILED and rethrown so that the outer handler skips the SAVED broadcast.
            loader.state = Playlist.PlaylistStore.LoadState.FAILED;
            throw ioe;
          } finally {
            // The stream is flushed and closed even after a failed write. An IOException from
            // flush or close also reaches the outer handler.
            if (dos != null) {
              dos.flush();
              dos.close();
            }
          }
          setStatus(PlaylistStatus.SAVED);
          Intent broadcast = new Intent();
          broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
          broadcast.addCategory(Intent.CATEGORY_DEFAULT);
          broadcast.putExtra(EXTRA_FILENAME, filename);
          localBroadcastManager.sendBroadcast(broadcast);
        } catch (IOException ioe) {
          ioe.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * Always carries the current status name, so callers set the failure status before calling. The
   * filename and playlist ID are added only when non-null.
   */
  private void broadcastError(String filename, String playlistID) {
    Intent broadcast = new Intent();
    broadcast.setAction(BROADCAST_ERROR);
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    broadcast.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcast.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistID != null) {
      broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistID);
    }
    localBroadcastManager.sendBroadcast(broadcast);
  }
}
