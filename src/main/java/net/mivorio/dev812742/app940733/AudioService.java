/*
 * Holds the latest playlist in one volatile static field, so that a thread reading it sees the
 * most recent one handed over. Loading and expanding both just replace it.
 */
package net.mivorio.dev812742.app940733;

/**
 * Keeps the playlist that playback uses, as the playlist manager hands it over. No player is
 * built here.
 */
class AudioService {
  static volatile Playlist playlist;

  static void onPlaylistLoaded(Playlist loaded) {
    playlist = loaded;
  }

  static void onPlaylistExpanded(Playlist expanded) {
    playlist = expanded;
  }
}
