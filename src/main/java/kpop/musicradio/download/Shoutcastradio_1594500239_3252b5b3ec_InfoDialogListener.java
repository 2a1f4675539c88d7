/*
 * Called with the tags looked up for one track: it closes dialog 3, saves the list position,
 * copies the item's title and description and the tags into the trackInfo fields, redraws the
 * now-playing view, marks the info as showing, restores the list position and opens dialog 2.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_3252b5b3ec_InfoDialogListener
        implements InfoListener
{
    final Shoutcastradio_1594500239_3252b5b3ec    outer;
    final AudioItem item;

    Shoutcastradio_1594500239_3252b5b3ec_InfoDialogListener(
            Shoutcastradio_1594500239_3252b5b3ec outer,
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

        outer.trackInfoTitle = item.title;

        // Without tags, artist, album and year become empty strings, never null.
        if (info != null)
        {
            outer.trackInfoArtist = info.artist;
            outer.trackInfoAlbum = info.album;
            outer.trackInfoYear = info.year;
        }
        else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }

        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.updateNowPlayingUi();
        outer.showingTrackInfo = true;

        outer.restoreListPosition();

        outer.showDialog(
            2);
    }
}
