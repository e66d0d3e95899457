/*
 * Lists chapters and opens the player for the tapped row. It shows either all chapters or only
 * those of one sub-volume, chosen by the intent extras. On each resume it reads the last played
 * chapter id and position from shared preferences, finds the volume and sub-volume whose id ranges
 * hold that id, and shows a footer for resuming there. Every screen it opens is started with
 * MainActivity.MY_REQUEST, so an EXIT_RESULT_CODE coming back makes this screen stop playback and
 * exit in turn.
 */
package zennoto.tafheemquranurdu.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import zennoto.tafheemquranurdu.R;
import zennoto.tafheemquranurdu.data.ChapterBean;
import zennoto.tafheemquranurdu.data.ChaptersContainer;
import zennoto.tafheemquranurdu.data.Volume;
import zennoto.tafheemquranurdu.service.PlayerService;
import zennoto.tafheemquranurdu.utils.DialogUtils;

public class ChapterListActivity extends BaseActivity {

	/**
	 * Kept so that list clicks and the back button can forward the same indexes to the next
	 * screen.
	 */
	private int volumeIndex = -1; // -1 means show all
	private Volume volume = null;
	private int subVolumeIndex = -1; // -1 means show all
	/**
	 * Stays null unless a volume index was passed; it decides both which chapters are listed and
	 * how a tapped row maps to a chapter id.
	 */
	private Volume subVolume = null;

	private static class ViewHolder {
		/**
		 * Static, so it refers to the list of whichever instance ran onCreate most recently.
		 */
		private static ListView listView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An EXIT extra tears the screen down before any layout is set, so none of the views below
		// are touched on that path.
		boolean isexit = getIntent().getBooleanExtra("EXIT", false);
		if (isexit) {
			Log.d("mp3 chapter", "exiting app...");
			exitActivity();
			return;
		}

		setContentView(R.layout.chapterlist);

		Button homeButton = (Button) findViewById(R.id.homeButton);
		Button volumeListButton = (Button) findViewById(R.id.volumeListButton);
		Button backButton = (Button) findViewById(R.id.backButton);
		ViewHolder.listView = ((ListView) findViewById(R.id.chapterListView));

		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onHomeButtonClicked();
			}
		});

		volumeListButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onVolumeListButtonClicked();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackButtonClicked();
			}
		});

		// clicking on the items of ListView
		ViewHolder.listView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						onListItemClicked(position, view);
					}
				});

		volumeIndex = getIntent().getIntExtra("extra_volume", -1);
		subVolumeIndex = getIntent().getIntExtra("extra_sub_volume", -1);
		// A non-negative volume index needs a valid sub-volume index as well, since subVolumeIndex
		// is used directly as a list index here.
		if (volumeIndex >= 0) {
			volume = ChaptersContainer.getVolume(volumeIndex);
			subVolume = volume.getSubVolumes().get(subVolumeIndex);
		}
		if (subVolume == null) {
			// show all
			ViewHolder.listView.setAdapter(new ArrayAdapter(this,
					R.layout.list_item, ChaptersContainer.getChapters()));
		} else {
			// show only for the selected volume
			ViewHolder.listView.setAdapter(new ArrayAdapter(this,
					R.layout.list_item, ChaptersContainer
							.getChaptersForVolume(subVolume)));
		}

		if (volume!=null && subVolume!=null) {
			setTitle(volume.getTitle() + " / " + subVolume.getTitle());
		}
	}

	private void onHomeButtonClicked() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivityForResult(intent, MainActivity.MY_REQUEST);
	}

	private void onListItemClicked(int position, View view) {
		Intent intent = new Intent(this, MediaPlayerActivity.class);
		if (volumeIndex >= 0) {
			intent.putExtra("extra_volume", volumeIndex);
		}
		if (subVolumeIndex >= 0) {
			intent.putExtra("extra_sub_volume", subVolumeIndex);
		}
		// In the full list the row position is the chapter id itself, so row 5 plays chapter 5;
		// inside a sub-volume, the sub-volume maps the position to one of its own chapter ids.
		int selectedId = position;
		if (volume != null) {
			selectedId = subVolume.getChapterIdFromPosition(position);
		}
		intent.putExtra("chapterId", selectedId);
		Log.d("mp3_list", "position selected: " + position);
		startActivityForResult(intent, MainActivity.MY_REQUEST);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Volume v = null;
		Volume sv = null;

		SharedPreferences pref = getSharedPreferences("chapterId.pref",
				MODE_PRIVATE);
		// A value of -1 means nothing has been played yet, which hides the footer.
		int chapterId = pref.getInt("chapterId", -1);
		int lastPlayingPosition = pref.getInt("lastplayingposition", 0);

		if (chapterId >= 0) {
			int vi = -1;
			int svi = -1;
			List<Volume> volumes = ChaptersContainer.getVolumes();
			// Takes the first volume whose inclusive id range holds the chapter; for example,
			// chapter 12 matches a volume spanning 10 to 20. The same search then runs over that
			// volume's sub-volumes.
			for (int i = 0; i < volumes.size(); i++) {
				Volume t = volumes.get(i);
				if (chapterId >= t.getChapterIdStart()
						&& chapterId <= t.getChapterIdEnd()) {
					vi = i;
					v = t;
					break;
				}
			}
			if (v != null) {
				List<Volume> subVolumes = v.getSubVolumes();
				for (int i = 0; i < subVolumes.size(); i++) {
					Volume t = subVolumes.get(i);
					if (chapterId >= t.getChapterIdStart()
							&& chapterId <= t.getChapterIdEnd()) {
						svi = i;
						sv = t;
						break;
					}
				}
			}
			// The footer shows only when both levels matched; an id outside every range hides it,
			// just as a missing preference does.
			if (v != null && sv != null) {
				ChapterBean ch = ChaptersContainer.getChapter(chapterId);
				findViewById(R.id.last_played_footer).setVisibility(View.VISIBLE);
				TextView tv = (TextView) findViewById(R.id.last_played_volume);
				tv.setText(v.getTitle());
				TextView tv1 = (TextView) findViewById(R.id.last_played_subvolume);
				tv1.setText(sv.getTitle());
				TextView tv2 = (TextView) findViewById(R.id.last_played_chapter);
				tv2.setText(ch.getTitle() + " " + DialogUtils.getTimeString(lastPlayingPosition));
				Button b = (Button)findViewById(R.id.button_resume_last_played);
				// Final so the click listener can capture it; unlike a list click, it also carries
				// the saved position under lastplayingposition.
				final Intent intent = new Intent(this, MediaPlayerActivity.class);
				intent.putExtra("extra_volume", vi);
				intent.putExtra("extra_sub_volume", svi);
				intent.putExtra("chapterId", chapterId);
				intent.putExtra("lastplayingposition", lastPlayingPosition);
				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						startActivityForResult(intent, MainActivity.MY_REQUEST);
					}
				});
			} else {
				findViewById(R.id.last_played_footer).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.last_played_footer).setVisibility(View.GONE);
		}
	}

	private void onVolumeListButtonClicked() {
		Intent intent = new Intent(this, VolumeListActivity.class);
		startActivityForResult(intent, MainActivity.MY_REQUEST);
	}

	private void onBackButtonClicked() {
		Intent intent = new Intent(this, VolumeListActivity.class);
		// Forwards only the indexes that were set, so the volume list gets no extras when this
		// screen shows all chapters.
		if (volumeIndex >= 0) {
			intent.putExtra("extra_volume", volumeIndex);
		}
		if (subVolumeIndex >= 0) {
			intent.putExtra("extra_sub_volume", subVolumeIndex);
		}
		startActivityForResult(intent, MainActivity.MY_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child started with MY_REQUEST that finishes with EXIT_RESULT_CODE makes this screen
		// exit too, which passes the code on up the stack.
		if (requestCode == MainActivity.MY_REQUEST) {
			if (resultCode == MainActivity.EXIT_RESULT_CODE) {
				exitActivity();
			}
		}

	}

	@Override
	protected void exitActivity() {

		// Each teardown step has its own try block, so a failure in one still lets the result be
		// set and the activity finish.
		try {
			Intent intentPlayer = new Intent(this, PlayerService.class);
			stopService(intentPlayer);
		} catch (Exception e) {
		}

		try {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(MediaPlayerActivity.NOTIFICATION_ID);
		} catch (Exception e) {
			Log.e("mp3 - chapters", "ERROR exit: ", e);
		}

		// Setting EXIT_RESULT_CODE before finish is what lets the caller's onActivityResult
		// continue the exit.
		setResult(MainActivity.EXIT_RESULT_CODE);
		finish();
	}
}
