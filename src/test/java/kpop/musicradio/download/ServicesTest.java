package kpop.musicradio.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.support.v4.content.LocalBroadcastManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The services that the screens start without a screen of their own: the sound setter and the audio cache. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	private Host host;
	private final List<Intent> broadcasts = new ArrayList<>();

	@Before
	public void start() throws Exception {
		host = new Host();
		host.server.start();
	}

	@After
	public void stop() {
		host.server.stop();
	}

	void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	@Test
	public void ringtoneServiceSetsTheSoundOrAnswersError() throws Exception {
		listen(SetRingtoneService.RINGTONE_SET, SetRingtoneService.ERROR);
		AudioItem song = new AudioItem("http://localhost:8765/song.mp3", "Stand-in Song", "", AudioItem.TrackType.AUDIO_FILE);
		Context app = RuntimeEnvironment.getApplication();
		app.startService(new Intent(app, SetRingtoneService.class).putExtra(SetRingtoneService.AUDIO_ITEM, song)
				.putExtra(SetRingtoneService.RINGTONE_TYPE, RingtoneManager.TYPE_ALARM));
		host.settle();
		assertEquals(broadcasts.get(0).getStringExtra(SetRingtoneService.EXTRA_MESSAGE), SetRingtoneService.RINGTONE_SET, broadcasts.get(0).getAction());
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

		host.server.stop();
		app.startService(new Intent(app, SetRingtoneService.class).putExtra(SetRingtoneService.AUDIO_ITEM, song));
		host.settle();
		assertEquals(SetRingtoneService.ERROR, broadcasts.get(1).getAction());
	}
}
