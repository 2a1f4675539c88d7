package kpop.musicradio.download;

/**
 * Fallback that shows dialog 2 with only the item's title and description. It resets the same
 * fields as the InfoDialogListener does when there is no track info.
 */
final class Shoutcastradio_1594500239_86dd2d8e1c_ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1594500239_86dd2d8e1c this$0;
    final AudioItem val$item;

    Shoutcastradio_1594500239_86dd2d8e1c_ShowTrackInfoRunnable(Shoutcastradio_1594500239_86dd2d8e1c activity, AudioItem item) {
        this$0 = activity;
        val$item = item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.saveListState();
        this$0.restoreScrollPosition();
        // Artist, album, year and shoutcast are blanked so values from a previously shown track do
        // not carry into dialog 2.
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        this$0.syncPlaybackUi();
        // Setting showingTrackInfo before showDialog means the flag is already true when dialog 2
        // is requested.
        this$0.showingTrackInfo = true;
        // Shown last, after every field is set, so dialog 2 opens with this item's values.
        this$0.showDialog(2);
    }
}
