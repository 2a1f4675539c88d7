package kpop.musicradio.download;

/**
 * A Shoutcast server's stats, as its 7.html page gives them:
 * currentlisteners,status,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle.
 */
public class ShoutcastStats {

	/**
	 * The shared "no stats" value: all numbers 0 and an empty song title.
	 */
	private static final ShoutcastStats EMPTY = new ShoutcastStats();

	public int currentListeners;
	/** 1 while the stream is on air, 0 when not. */
	public int status;
	public int peakListeners;
	public int maxListeners;
	public int uniqueListeners;
	public int bitrate;
	private String songTitle = "";

	/** The marker for "no stats": callers compare with it by identity. */
	public static ShoutcastStats empty() {
		return EMPTY;
	}

	/** The stats in a 7.html body, or null when the text isn't one. */
	static ShoutcastStats parse(String html) {
		// The body tags are found case-insensitively. start + 6 skips the six characters of
		// "<body>".
		int start = html.toLowerCase().indexOf("<body>");
		int end = html.toLowerCase().lastIndexOf("</body>");
		if (start < 0 || end < start) {
			return null;
		}
		// The limit of 7 keeps commas in the song title, so "5,1,9,100,7,128,A, B" gives the title
		// "A, B".
		String[] fields = html.substring(start + 6, end).split(",", 7);
		if (fields.length < 7) {
			return null;
		}
		try {
			ShoutcastStats stats = new ShoutcastStats();
			stats.currentListeners = Integer.parseInt(fields[0].trim());
			stats.status = Integer.parseInt(fields[1].trim());
			stats.peakListeners = Integer.parseInt(fields[2].trim());
			stats.maxListeners = Integer.parseInt(fields[3].trim());
			stats.uniqueListeners = Integer.parseInt(fields[4].trim());
			stats.bitrate = Integer.parseInt(fields[5].trim());
			stats.songTitle = fields[6].trim();
			return stats;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public String getSongTitle() {
		return songTitle;
	}
}
