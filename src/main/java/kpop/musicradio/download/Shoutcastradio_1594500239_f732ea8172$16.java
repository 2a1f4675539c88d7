package kpop.musicradio.download;

final class Shoutcastradio_1594500239_f732ea8172$16 implements InfoListener
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Shoutcastradio_1594500239_f732ea8172.access$5300(outer);
        outer.trackInfoTitle = item.title;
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
        // The shoutcast field is always cleared here, even when track info is present.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1594500239_f732ea8172.access$5000(outer);
        outer.showingTrackInfo = true;
        Shoutcastradio_1594500239_f732ea8172.access$5500(outer);
        outer.showDialog(2);
    }

    final Shoutcastradio_1594500239_f732ea8172 outer;
    final AudioItem item;

    Shoutcastradio_1594500239_f732ea8172$16(Shoutcastradio_1594500239_f732ea8172 _pcls1, AudioItem audioitem)
    {
        outer = _pcls1;
        item = audioitem;
    }
}
