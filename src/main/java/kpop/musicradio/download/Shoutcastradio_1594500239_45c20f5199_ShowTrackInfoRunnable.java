/*
 * Swaps dialog 3 for dialog 2 with only the item's title and description, clearing artist, album,
 * year and the Shoutcast field, then sets showingTrackInfo.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_45c20f5199_ShowTrackInfoRunnable
        implements Runnable
{
    final Shoutcastradio_1594500239_45c20f5199    outer;
    final AudioItem item;

    Shoutcastradio_1594500239_45c20f5199_ShowTrackInfoRunnable(
            Shoutcastradio_1594500239_45c20f5199 outer,
            AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);

        // Here the list position is restored right after it is saved, before the fields change and
        // before refreshPlaybackState runs.
        outer.saveListPosition();
        outer.restoreListPosition();

        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.refreshPlaybackState();

        outer.showingTrackInfo = true;

        outer.showDialog(
            2);
    }
}
