/*
 * Replaces dialog 3 with dialog 2 for an item with no track details: the item gives the title and
 * description, the other track fields are emptied and showingTrackInfo is set.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_f732ea8172_ShowTrackInfoRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        outer.saveListState();
        // Scroll is restored right after the save, before any field changes.
        outer.restoreListScroll();
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.updateNowPlayingState();
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Shoutcastradio_1594500239_f732ea8172 outer;
    final AudioItem item;

    Shoutcastradio_1594500239_f732ea8172_ShowTrackInfoRunnable(Shoutcastradio_1594500239_f732ea8172 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
