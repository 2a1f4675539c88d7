package kpop.musicradio.download;

import android.content.Context;

/**
 * The listener's audio settings, kept in the app's preferences.
 */
public class PodcastPreferences {

	static final String PREFERENCES = "kpop.musicradio.download.PodcastPreferences";

	public static PlayerType getPlayerType(Context context) {
		// Falls back to STREAM when nothing is stored. A stored name that is not in PlayerType
		// makes valueOf throw IllegalArgumentException.
		return PlayerType.valueOf(context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
