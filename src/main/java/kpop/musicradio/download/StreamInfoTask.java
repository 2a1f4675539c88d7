package kpop.musicradio.download;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the Shoutcast stats page (7.html) of a live stream's server. On failure the listener gets
 * onError with the stream URL and a code, then onResult with ShoutcastStats.empty().
 */
public class StreamInfoTask extends TrackInfoTask<String, ShoutcastStats> {

	/** The server answered with an error status. */
	public static final int ERROR_NOT_FOUND = -1;
	/** The server could not be reached. */
	public static final int ERROR_CONNECTION = -2;
	/** The server answered with something other than a stats page. */
	public static final int ERROR_NOT_STATS = -3;

	public interface ResultListener {
		void onError(String url, int error);

		void onResult(ShoutcastStats stats);
	}

	private final ResultListener listener;
	private String url;
	private int error;

	public StreamInfoTask(ResultListener listener) {
		this.listener = listener;
	}

	@Override
	protected ShoutcastStats doInBackground(String... urls) {
		// url and error are kept in fields so onPostExecute can report them. Only the first url is
		// used.
		url = urls[0];
		Uri stream = Uri.parse(url);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(stream.getScheme() + "://" + stream.getEncodedAuthority() + "/7.html").openConnection();
			// Shoutcast servers give the stats page to browsers only.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			// Connect and read may each wait 15 s, so a lookup can take about 30 s before a
			// timeout ends in ERROR_CONNECTION.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 counts as ERROR_NOT_FOUND.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				error = ERROR_NOT_FOUND;
				return null;
			}
			ShoutcastStats stats = ShoutcastStats.parse(Playlist.readAll(connection.getInputStream()));
			// A null from parse means the page was read but had no stats, which is kept apart from
			// a connection failure.
			error = stats == null ? ERROR_NOT_STATS : 0;
			return stats;
		} catch (IOException e) {
			error = ERROR_CONNECTION;
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(ShoutcastStats stats) {
		// error is 0 only after a page was parsed. onResult always follows, so onError is never
		// the final call.
		if (error != 0) {
			listener.onError(url, error);
		}
		listener.onResult(stats != null ? stats : ShoutcastStats.empty());
	}
}
