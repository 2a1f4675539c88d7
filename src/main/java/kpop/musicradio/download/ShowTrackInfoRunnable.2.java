/*
 * Fills the outer object's track-info fields using only the item's title and description, sets
 * artist, album, year and Shoutcast text to empty, refreshes the text, marks info as showing, and
 * replaces dialog 3 with dialog 2.
 */
package kpop.musicradio.download;

final class ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1594500239_c866d7c57e outer;
    final AudioItem item;

    ShowTrackInfoRunnable(Shoutcastradio_1594500239_c866d7c57e shoutcastRadio,
            AudioItem audioItem) {
        this.outer = shoutcastRadio;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        this.outer.resetTrackInfo();
        this.outer.showTrackInfoView();
        this.outer.trackInfoTitle = this.item.title;
        this.outer.trackInfoArtist = "";
        this.outer.trackInfoAlbum = "";
        this.outer.trackInfoYear = "";
        this.outer.trackInfoShoutcast = "";
        this.outer.trackInfoDescription = this.item.description;
        this.outer.updateTrackInfoText();
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }
}
