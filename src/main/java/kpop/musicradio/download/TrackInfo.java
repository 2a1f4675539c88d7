package kpop.musicradio.download;

/**
 * The ID3 tags of an audio file.
 */
public class TrackInfo {
	/**
	 * Each field holds what the ID3v2 tag returned, unchanged; none is checked for null here.
	 */
	public String title;
	public String artist;
	public String album;
	public String year;
}
