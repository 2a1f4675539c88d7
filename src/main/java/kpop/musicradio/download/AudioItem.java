package kpop.musicradio.download;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One entry of a playlist: a live stream, a remote audio file or a file bundled in the app's assets.
 */
public class AudioItem implements Parcelable {

	/** The kinds of track that a station's track_types array names. */
	public enum TrackType {
		LIVE_STREAM, AUDIO_FILE;

		public boolean isLiveStream() {
			return this == LIVE_STREAM;
		}

		/** "live" (or "stream") names a live stream; anything else is an audio file. */
		public static TrackType fromName(String name) {
			// A null name is an audio file.
			return "live".equalsIgnoreCase(name) || "stream".equalsIgnoreCase(name) ? LIVE_STREAM : AUDIO_FILE;
		}
	}

	/**
	 * Shared by every empty() call, so a change to its public fields shows in all of them.
	 */
	private static final AudioItem EMPTY = new AudioItem(null, null, null, TrackType.AUDIO_FILE);

	public String uri;
	public String title;
	public String description;
	public String artist;
	public String album;
	public String year;
	public TrackType type;

	public AudioItem(String uri, String title, String description, TrackType type) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.type = type;
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	/** A URI without a scheme names a file in the app's assets. */
	public boolean isAsset() {
		// Null or empty is not an asset; anything with "://" is remote.
		return uri != null && uri.length() > 0 && !uri.contains("://");
	}

	/** Remote audio files can be downloaded to the cache; live streams and assets can't. */
	public boolean isDownloadable() {
		return !type.isLiveStream() && uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	/** A live stream plays what is on air now, so its URI goes with the title when shared. */
	public boolean isUriShareable() {
		return type.isLiveStream();
	}

	public boolean isSameAs(AudioItem other) {
		// Identity is the URI plus the title; description, artist, album, year and type are
		// ignored.
		return other != null && TextUtils.equals(uri, other.uri) && TextUtils.equals(title, other.title);
	}

	public static boolean areSame(AudioItem first, AudioItem second) {
		// Two nulls count as the same; null and an item do not.
		return first == second || first != null && first.isSameAs(second);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel.
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(year);
		// Stored by name: reordering TrackType keeps parcels readable, but renaming a constant
		// makes valueOf throw.
		dest.writeString(type.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so uri, title and description are read in
			// the order they were written.
			AudioItem item = new AudioItem(source.readString(), source.readString(), source.readString(), null);
			item.artist = source.readString();
			item.album = source.readString();
			item.year = source.readString();
			item.type = TrackType.valueOf(source.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
