/*
 * Builds the launcher Intent from the package manager and passes it to show, which creates the
 * activity, waits on the host and prints the visible text of its view tree. If the open property
 * is set, the list row at that index is clicked, and the Intent that the click started goes
 * through show in the same way. The server is stopped in finally even when a step throws.
 */
package kpop.musicradio.download;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command's host part (README): it starts the stand-in Shoutcast server, Robolectric
 * launches the manifest's launcher activity, and this prints the text that its screen shows. With
 * -Dopen=N it then taps entry N and prints the screen that opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host host = new Host();
		host.server.start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity activity = show(launch, host);
			String open = System.getProperty("open");
			if (open != null) {
				// The content root's first child is cast to RecyclerView, so the launcher layout
				// must put its list there; RecyclerView children are only the rows currently laid
				// out.
				View list = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
				((RecyclerView) list).getChildAt(Integer.parseInt(open)).performClick();
				show(shadowOf(activity).getNextStartedActivity(), host);
			}
		} finally {
			host.server.stop();
		}
	}

	/**
	 * The Intent's component names the activity class, and setup() takes the activity through
	 * create, start and resume before printing.
	 */
	static Activity show(Intent intent, Host host) throws Exception {
		Activity activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		host.settle();
		print(activity);
		return activity;
	}

	static void print(Activity activity) {
		Host.layout(activity);
		System.out.println("== " + activity.getTitle());
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		// An invisible or gone view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
