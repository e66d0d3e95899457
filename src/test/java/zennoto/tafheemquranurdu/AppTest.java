/*
 * Shared helpers for Robolectric screen tests. launch() opens the launcher screen from the
 * package's launch intent. Each later step clicks a view or list row, takes the intent that the
 * click started for a result, and builds the named activity from it with setup(), which runs it
 * through to resumed. Because screens are reached only this way, every navigation step also checks
 * request code 10100. The remaining helpers read a screen's list rows, labels and visibility.
 */
package zennoto.tafheemquranurdu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import zennoto.tafheemquranurdu.activity.ChapterListActivity;

/**
 * The device's part for the app's screens: each next screen is built from the intent that the
 * code started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("zennoto.tafheemquranurdu");
		return open(intent);
	}

	protected static Activity volumeList() throws Exception {
		return clickOpen(launch(), R.id.volumeListButton);
	}

	protected static Activity open(Intent intent) throws Exception {
		// The target class comes from the intent's component, so the intent must be explicit; an
		// implicit intent has no component and fails here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Clicks the view and opens the screen that the click started with request 10100. */
	protected static Activity clickOpen(Activity from, int id) throws Exception {
		from.findViewById(id).performClick();
		return open(startedBy(from));
	}

	protected static Intent startedBy(Activity from) {
		// Consumes the next intent this activity started for a result; the assertion fails if the
		// click used another request code.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(10100, started.requestCode);
		return started.intent;
	}

	protected static ListView list(Activity activity) {
		// Chapter-list screens hold chapterListView. Every other screen is looked up by
		// volumeListView, which the volume screens use both for the full list and for one volume's
		// sub-volumes.
		return (ListView) activity.findViewById(activity instanceof ChapterListActivity
				? R.id.chapterListView : R.id.volumeListView);
	}

	protected static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list(activity).getCount(); i++) {
			// Rows are read through each item's toString, so a chapter row reads as its title.
			rows.add(list(activity).getItemAtPosition(i).toString());
		}
		return rows;
	}

	protected static Intent tapRow(Activity activity, int position) {
		shadowOf(list(activity)).performItemClick(position);
		return startedBy(activity);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
