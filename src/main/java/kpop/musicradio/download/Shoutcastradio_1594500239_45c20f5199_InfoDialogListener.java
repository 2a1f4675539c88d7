/*
 * Handles the track lookup for one item by replacing dialog 3 with dialog 2 and filling the
 * activity's track fields. Artist, album and year come from the TrackInfo when one is given. The
 * list position is saved first and restored only after refreshPlaybackState has run and the flag
 * has been set.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_45c20f5199_InfoDialogListener
        implements InfoListener
{
    final Shoutcastradio_1594500239_45c20f5199    outer;
    final AudioItem item;

    Shoutcastradio_1594500239_45c20f5199_InfoDialogListener(
            Shoutcastradio_1594500239_45c20f5199 outer,
            AudioItem item)
    {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        outer.removeDialog(3);

        outer.saveListPosition();

        outer.trackTitle = item.title;

        // A null info turns artist, album and year into empty strings, not null.
        if (info != null)
        {
            outer.trackArtist = info.artist;
            outer.trackAlbum = info.album;
            outer.trackYear = info.year;
        }
        else
        {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }

        outer.trackShoutcast = "";
        outer.trackDescription = item.description;
        outer.refreshPlaybackState();
        outer.showingTrackInfo = true;

        outer.restoreListPosition();

        outer.showDialog(
            2);
    }
}
