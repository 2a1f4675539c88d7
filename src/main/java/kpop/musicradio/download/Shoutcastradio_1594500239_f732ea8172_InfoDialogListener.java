/*
 * Handles the track lookup for one item: closes dialog 3, saves the list state, fills the
 * activity's track fields, calls updateNowPlayingState and sets showingTrackInfo. It then restores
 * the list scroll and opens dialog 2. The fields outer and item sit below onTrackInfo but are set
 * in the constructor before any call.
 */
package kpop.musicradio.download;

final class Shoutcastradio_1594500239_f732ea8172_InfoDialogListener implements InfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.saveListState();
        outer.trackInfoTitle = item.title;
        // A null trackinfo gives empty artist, album and year.
        if(trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        outer.updateNowPlayingState();
        outer.showingTrackInfo = true;
        outer.restoreListScroll();
        outer.showDialog(2);
    }

    final Shoutcastradio_1594500239_f732ea8172 outer;
    final AudioItem item;

    Shoutcastradio_1594500239_f732ea8172_InfoDialogListener(Shoutcastradio_1594500239_f732ea8172 activity, AudioItem audioitem)
    {
        outer = activity;
        item = audioitem;
    }
}
