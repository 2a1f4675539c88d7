/*
 * Reads the tags of an asset file in doInBackground through readTags, then hands the resulting
 * TrackInfo to the listener in onPostExecute; any IOException yields null instead.
 */
package kpop.musicradio.download;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/**
 * Reads the ID3 tags of a file bundled in the app's assets.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {

	private final InfoListener listener;

	public AssetInfoTask(InfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files) {
		try {
			// Only the first descriptor is read; executing with no descriptors throws an index
			// exception.
			return readTags(files[0].createInputStream());
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		// Info is null when reading failed, so the listener must accept null.
		listener.onTrackInfo(info);
	}
}
