/*
 * Lists the statuses a playlist job can stand in or end with, for loading, expanding and saving.
 */
package net.mivorio.dev812742.app940733;

/**
 * The state of the playlist manager's last job, kept in its preferences by constant name.
 */
enum PlaylistStatus {
  UNKNOWN,
  LOADING,
  FRESH,
  STALE,
  NOT_FOUND,
  ERROR_LOADING,
  CANCELLED_LOADING,
  EXPANDING,
  EXPANDED,
  ERROR_EXPANDING,
  CANCELLED_EXPANDING,
  SAVING,
  SAVED,
  ERROR_SAVING
}
