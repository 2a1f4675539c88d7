/*
 * Receives a TrackInfo and fills the outer object's track-info fields, then marks info as showing
 * and shows dialog 2 after dialog 3 was removed. Title and description always come from the
 * captured item, while artist, album and year come from the result.
 */
package kpop.musicradio.download;

final class TrackInfoReadyListener implements InfoListener {
    final Shoutcastradio_1594500239_c866d7c57e outer;
    final AudioItem item;

    TrackInfoReadyListener(Shoutcastradio_1594500239_c866d7c57e shoutcastRadio,
            AudioItem audioItem) {
        this.outer = shoutcastRadio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo result) {
        this.outer.removeDialog(3);
        this.outer.resetTrackInfo();
        this.outer.trackInfoTitle = this.item.title;
        // A null result still shows the dialog, with artist, album and year set to empty strings
        // rather than null.
        if (result != null) {
            this.outer.trackInfoArtist = result.artist;
            this.outer.trackInfoAlbum = result.album;
            this.outer.trackInfoYear = result.year;
        } else {
            this.outer.trackInfoArtist = "";
            this.outer.trackInfoAlbum = "";
            this.outer.trackInfoYear = "";
        }
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.updateTrackInfoText();
        this.outer.showingTrackInfo = true;
        this.outer.showTrackInfoView();
        this.outer.showDialog(2);
    }
}
