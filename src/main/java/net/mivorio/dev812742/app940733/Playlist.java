/*
 * Moves a playlist between memory and an app file and builds new ones from track arrays.
 * PlaylistStore.write puts the fields out in a fixed order, and load reads them back in that same
 * order. Load also tracks its progress in a volatile state, which another thread can set to
 * CANCELLED to stop it between tracks. The Playlist constructor that takes a store copies what a
 * completed load left there. PlaylistExpander gathers tracks over one or more addTracks calls and
 * makes a Playlist with build, checking the same kind of cancel state. Every Playlist gets its own
 * copy of the track list.
 */
package net.mivorio.dev812742.app940733;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks with its playback modes.
 */
class Playlist {
  final String id;
  final String name;
  final boolean shuffleMode;
  final int repeatMode;
  final boolean autoPlay;
  final boolean continuousPlay;
  final List<Track> tracks;

  private Playlist(String id, String name, boolean shuffleMode, int repeatMode, boolean autoPlay,
                   boolean continuousPlay, List<Track> tracks) {
    this.id = id;
    this.name = name;
    this.shuffleMode = shuffleMode;
    this.repeatMode = repeatMode;
    this.autoPlay = autoPlay;
    this.continuousPlay = continuousPlay;
    // The copy keeps later changes to the caller's list out of this playlist, such as tracks an
    // expander appends after build.
    this.tracks = new ArrayList<>(tracks);
  }

  /**
   * The playlist that the store has loaded. The context and flags are not used.
   */
  Playlist(PlaylistStore store, Context context, byte flags) {
    // Reads store.playlist, which is set only by the one-argument store constructor or by a load
    // that reached COMPLETED; before either it is null and this line throws NullPointerException.
    this(store.playlist.id, store.playlist.name, store.playlist.shuffleMode,
        store.playlist.repeatMode, store.playlist.autoPlay, store.playlist.continuousPlay,
        store.playlist.tracks);
  }

  static class Track {
    final String file;
    final String title;
    final String description;
    final String type;

    Track(String file, String title, String description, String type) {
      this.file = file;
      this.title = title;
      this.description = description;
      this.type = type;
    }
  }

  /**
   * Writes a playlist to an app file and reads it back. The file holds, in order: the format
   * number, the creation time, id, name, the four modes, the track count and each track's file,
   * title, description and type.
   */
  static class PlaylistStore {
    enum LoadState { LOADING, SAVING, COMPLETED, FAILED, CANCELLED }

    /**
     * Written first by write; load refuses a file whose first int is anything else.
     */
    private static final int FORMAT = 1;

    /**
     * Volatile so that a CANCELLED written by another thread is seen by the track loop in load.
     */
    volatile LoadState state;
    /**
     * Milliseconds since the epoch when the store was made from a playlist, or the value load read
     * back; the no-argument constructor leaves it 0.
     */
    long creationTime;
    private Playlist playlist;

    PlaylistStore() {
    }

    PlaylistStore(Playlist playlist) {
      this.playlist = playlist;
      this.creationTime = System.currentTimeMillis();
    }

    boolean isCancelled() {
      return state == LoadState.CANCELLED;
    }

    /**
     * The order here must match load field for field. writeUTF throws on a null string, so every
     * field, including each track's four, must be non-null. A string whose encoded form exceeds
     * 65535 bytes makes it throw UTFDataFormatException.
     */
    void write(DataOutputStream out) throws IOException {
      out.writeInt(FORMAT);
      out.writeLong(creationTime);
      out.writeUTF(playlist.id);
      out.writeUTF(playlist.name);
      out.writeBoolean(playlist.shuffleMode);
      out.writeInt(playlist.repeatMode);
      out.writeBoolean(playlist.autoPlay);
      out.writeBoolean(playlist.continuousPlay);
      out.writeInt(playlist.tracks.size());
      for (Track track : playlist.tracks) {
        out.writeUTF(track.file);
        out.writeUTF(track.title);
        out.writeUTF(track.description);
        out.writeUTF(track.type);
      }
    }

    /**
     * Reads the named app file; throws FileNotFoundException when there is none. A cancel stops
     * the reading between tracks and leaves the state CANCELLED.
     */
    void load(Context context, String filename) throws IOException {
      // Set before the file is opened, so even a missing file passes through LOADING to FAILED.
      state = LoadState.LOADING;
      DataInputStream in = null;
      try {
        in = new DataInputStream(new BufferedInputStream(context.openFileInput(filename)));
        if (in.readInt() != FORMAT) {
          throw new IOException("Not a playlist file: " + filename);
        }
        creationTime = in.readLong();
        String id = in.readUTF();
        String name = in.readUTF();
        boolean shuffleMode = in.readBoolean();
        int repeatMode = in.readInt();
        boolean autoPlay = in.readBoolean();
        boolean continuousPlay = in.readBoolean();
        // A count of zero or less reads no tracks; a count larger than the tracks actually written
        // ends in EOFException and FAILED.
        int count = in.readInt();
        List<Track> tracks = new ArrayList<>();
        // The cancel check runs before each track, so a cancel can stop the load partway through
        // the list.
        for (int i = 0; i < count && !isCancelled(); i++) {
          tracks.add(new Track(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
        }
        // After a cancel, state stays CANCELLED and playlist keeps whatever it held before, though
        // creationTime has already been replaced by the value read.
        if (!isCancelled()) {
          playlist = new Playlist(id, name, shuffleMode, repeatMode, autoPlay, continuousPlay, tracks);
          state = LoadState.COMPLETED;
        }
      } catch (IOException ioe) {
        state = LoadState.FAILED;
        throw ioe;
      } finally {
        if (in != null) {
          in.close();
        }
      }
    }
  }

  /**
   * Builds a playlist of the given tracks under an existing playlist's id and name; the caller
   * sets the modes.
   */
  static class PlaylistExpander {
    enum ExpandState { PENDING, RUNNING, COMPLETED, CANCELLED }

    final String id;
    final String name;
    /**
     * The four mode fields are left for the caller to set before build, which copies them as they
     * are then.
     */
    boolean shuffleMode;
    int repeatMode;
    boolean autoPlay;
    boolean continuousPlay;
    /**
     * Volatile so that a cancel from another thread stops the addTracks loop between tracks.
     */
    volatile ExpandState state = ExpandState.PENDING;
    private final List<Track> tracks = new ArrayList<>();

    PlaylistExpander(String id, String name) {
      this.id = id;
      this.name = name;
    }

    /**
     * The four arrays are read at the same index, so each must be at least as long as files or
     * ArrayIndexOutOfBoundsException follows. Calls append: two calls with 2 and 3 files give 5
     * tracks.
     */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                               String[] trackTypes) {
      // Only PENDING moves to RUNNING; a CANCELLED or COMPLETED state is left as it is.
      if (state == ExpandState.PENDING) {
        state = ExpandState.RUNNING;
      }
      for (int i = 0; i < files.length && !isCancelled(); i++) {
        tracks.add(new Track(files[i], titles[i], descriptions[i], trackTypes[i]));
      }
      return this;
    }

    /**
     * Null once cancelled.
     */
    Playlist build() {
      // Otherwise each call makes a new Playlist from the tracks gathered so far.
      if (isCancelled()) {
        return null;
      }
      state = ExpandState.COMPLETED;
      return new Playlist(id, name, shuffleMode, repeatMode, autoPlay, continuousPlay, tracks);
    }

    void cancel() {
      state = ExpandState.CANCELLED;
    }

    boolean isCancelled() {
      return state == ExpandState.CANCELLED;
    }
  }
}
