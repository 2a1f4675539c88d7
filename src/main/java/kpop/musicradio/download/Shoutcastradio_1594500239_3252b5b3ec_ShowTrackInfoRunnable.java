/*
 * Replaces dialog 3 with dialog 2 for one item, filling the activity's track-info fields from the
 * item's title and description only and clearing artist, album, year and the Shoutcast field.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_3252b5b3ec_ShowTrackInfoRunnable
        implements Runnable
{
    final Shoutcastradio_1594500239_3252b5b3ec    outer;
    final AudioItem item;

    Shoutcastradio_1594500239_3252b5b3ec_ShowTrackInfoRunnable(
            Shoutcastradio_1594500239_3252b5b3ec outer,
            AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);

        outer.saveListPosition();
        outer.restoreListPosition();

        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.updateNowPlayingUi();

        outer.showingTrackInfo = true;

        // The fields and the flag are set first because showDialog builds and prepares dialog 2
        // during the call.
        outer.showDialog(
            2);
    }
}
