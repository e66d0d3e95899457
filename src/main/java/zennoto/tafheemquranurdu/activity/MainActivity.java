/*
 * Start screen: it hands the application context to ChaptersContainer, then opens the volume list
 * from its button or the Quran image, and the contact screen from the contact button. Both are
 * started with MY_REQUEST. When one of them returns EXIT_RESULT_CODE, this screen stops the player
 * service, cancels the player notification and finishes.
 */
package zennoto.tafheemquranurdu.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import zennoto.tafheemquranurdu.R;
import zennoto.tafheemquranurdu.data.ChaptersContainer;
import zennoto.tafheemquranurdu.service.PlayerService;

public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When started with the EXIT extra it exits at once, skipping the context setup and the
		// layout.
		boolean isexit =  getIntent().getBooleanExtra("EXIT", false);
		if (isexit) {
			exitActivity();
			return;
		}
		// Runs before any screen reachable from here is opened, so ChaptersContainer has a context
		// by the time the volume list loads.
		ChaptersContainer.setContext(getApplicationContext());
		setContentView(R.layout.main);

		Button volumeListButton = (Button) findViewById(R.id.volumeListButton);
		Button contactButton = (Button) findViewById(R.id.contactButton);

		volumeListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onVolumeListButtonClicked();
			}
		});
		contactButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onContactButtonClicked();
			}
		});
		registerForContextMenu(findViewById(R.id.volumeListButton));
		ImageView quranImage = (ImageView)findViewById(R.id.quranImage);
		quranImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onVolumeListButtonClicked();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void onVolumeListButtonClicked() {
		Intent intent = new Intent(this, VolumeListActivity.class);
		startActivityForResult(intent, MY_REQUEST);
	}

	private void onContactButtonClicked() {
		Intent intent = new Intent(this, ContactUsActivity.class);
		startActivityForResult(intent, MY_REQUEST);
	}

	/**
	 * Result code a child sets to ask the screens below it to close as well; this class and
	 * ChapterListActivity compare against it in onActivityResult.
	 */
	public static final int EXIT_RESULT_CODE = 10101;
	/**
	 * Request code used for every startActivityForResult call in these screens; results are
	 * matched on it before the exit code is checked.
	 */
	public static final int MY_REQUEST = 10100;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MY_REQUEST) {
			if (resultCode == EXIT_RESULT_CODE) {
				exitActivity();
			}
		}

	}

	@Override
	protected void exitActivity() {

		// Same teardown as in ChapterListActivity; errors are swallowed so that finish still runs.
		try {
			Intent intentPlayer = new Intent(this, PlayerService.class);
			stopService(intentPlayer);
		} catch (Exception e) {
		}

		try {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(MediaPlayerActivity.NOTIFICATION_ID);
		} catch (Exception e) {
			Log.e("mp3 - main", "ERROR exit: ", e);
		}

		// The exit code is set here too, though it is read only if whatever opened this screen
		// checks for it.
		setResult(EXIT_RESULT_CODE);
		finish();
	}
}
