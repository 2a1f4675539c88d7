package kpop.musicradio.download;

/**
 * Where a playlist manager's work stands; the manager keeps it in its preferences for the screens.
 */
public enum PlaylistStatus {
	/**
	 * What getStatus gives before any status was stored.
	 */
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
