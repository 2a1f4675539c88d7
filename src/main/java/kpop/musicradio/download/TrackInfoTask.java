package kpop.musicradio.download;

import android.os.AsyncTask;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v2TagFactory;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A track info lookup that runs off the main thread and reports on it; the screens keep the running
 * one so they can cancel it.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	/** The ID3v2 tags at the start of an audio stream, or null when it has none. */
	static TrackInfo readTags(InputStream in) throws IOException {
		try {
			DataInputStream data = new DataInputStream(in);
			byte[] header = new byte[10];
			// A stream shorter than 10 bytes makes readFully throw EOFException, which reaches the
			// caller as an IOException.
			data.readFully(header);
			if (header[0] != 'I' || header[1] != 'D' || header[2] != '3') {
				return null;
			}
			// The tag size is syncsafe: four 7-bit bytes, not counting the header.
			int size = (header[6] & 0x7f) << 21 | (header[7] & 0x7f) << 14 | (header[8] & 0x7f) << 7 | (header[9] & 0x7f);
			// The header is copied in front because createTag is given the whole tag, header
			// included.
			byte[] tag = new byte[10 + size];
			System.arraycopy(header, 0, tag, 0, 10);
			data.readFully(tag, 10, size);
			ID3v2 id3 = ID3v2TagFactory.createTag(tag);
			TrackInfo info = new TrackInfo();
			info.title = id3.getTitle();
			info.artist = id3.getArtist();
			info.album = id3.getAlbum();
			info.year = id3.getYear();
			return info;
		} catch (com.mpatric.mp3agic.BaseException e) {
			return null;
		} finally {
			// The stream is closed on every path, including the non-ID3 return and exceptions.
			in.close();
		}
	}
}
