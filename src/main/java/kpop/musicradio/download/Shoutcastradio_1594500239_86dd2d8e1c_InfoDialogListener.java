/*
 * Receives the track lookup for one item and turns it into dialog 2. Dialog 3 is closed, the list
 * state is saved, the track fields are filled and syncPlaybackUi is called. Only then are the flag
 * set and the scroll position restored. Artist, album and year come from the TrackInfo, or are
 * empty when it is null.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_86dd2d8e1c_InfoDialogListener implements InfoListener {
    final Shoutcastradio_1594500239_86dd2d8e1c this$0;
    final AudioItem val$item;

    Shoutcastradio_1594500239_86dd2d8e1c_InfoDialogListener(Shoutcastradio_1594500239_86dd2d8e1c activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        this$0.saveListState();
        this$0.trackInfoTitle = val$item.title;
        // A null trackinfo still opens dialog 2, just with empty artist, album and year.
        if (trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.syncPlaybackUi();
        this$0.showingTrackInfo = true;
        // The list's saved scroll position is restored before dialog 2 opens.
        this$0.restoreScrollPosition();
        this$0.showDialog(2);
    }
}
