/*
 * Reads track tags from a remote audio URL in the background and hands them, or null, to the
 * listener given at construction; doInBackground makes the result and onPostExecute delivers it.
 */
package kpop.musicradio.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the ID3 tags at the start of a remote audio file, downloading only the tags.
 */
public class RemoteInfoTask extends TrackInfoTask<String, TrackInfo> {

	private final InfoListener listener;

	public RemoteInfoTask(InfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... urls) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Only a 200 reply is read for tags; any other status, like an IOException, yields
			// null.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK ? readTags(connection.getInputStream()) : null;
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfo(info);
	}
}
