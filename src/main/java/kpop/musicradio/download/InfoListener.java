package kpop.musicradio.download;

/**
 * Receives a file's tags from AssetInfoTask or RemoteInfoTask, on the main thread; null when the
 * file has none or could not be read.
 */
public interface InfoListener {
	void onTrackInfo(TrackInfo trackInfo);
}
