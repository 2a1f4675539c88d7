package kpop.musicradio.download;

/**
 * How the player plays a station's tracks.
 */
public enum PlayerType {
	/**
	 * The only value, and the one PodcastPreferences falls back to when nothing is stored.
	 */
	STREAM
}
