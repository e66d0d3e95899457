/*
 * Shows either the top-level list of volumes or, when started with a volume index, that volume's
 * sub volumes, and routes a tap to a nested list, the chapter list or the player. The volume data
 * comes from ChaptersContainer, and list positions double as indexes into its volume and sub
 * volume lists, which is how the extras passed to the next screen are formed. On each resume it
 * looks up the saved chapter and playback position and offers a button to resume them. Every child
 * screen is started with the same request code so that an exit result can walk back up the stack,
 * each activity stopping playback and finishing in turn.
 */
package zennoto.tafheemquranurdu.activity;

import android.app.NotificationManager;
import android.content.Context;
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

public class VolumeListActivity extends BaseActivity  {
	private ListView volumeListView = null;
	private int volumeIndex = -1;
	private Volume volume = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The title is set before the base class setup and is replaced by the volume title when a
		// volume index was passed.
		setTitle("Tafheem-ul-Quran Urdu (Volume List)");
		super.onCreate(savedInstanceState);
		// An index of -1, the default when the extra is absent, selects the top-level view of all
		// volumes.
		volumeIndex = getIntent().getIntExtra("extra_volume", -1);

		if(volumeIndex>=0) {
			volume = ChaptersContainer.getVolume(volumeIndex);	
			setTitle(volume.getTitle());
		}
		setContentView(R.layout.volumelist);
		Button homeButton = (Button) findViewById(R.id.homeButton);


		Button playAllButton = (Button) findViewById(R.id.playAllButton);
		registerForContextMenu(findViewById(R.id.homeButton));

		volumeListView = (ListView) findViewById(R.id.volumeListView);

		Button homeButton2 = (Button)findViewById(R.id.homeButton2); 
		
		homeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onHomeButtonClicked();
			}
		});
		
		homeButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onHomeButtonClicked();
			}
		});
		
		playAllButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onPlayAllButtonClicked();
			}
		});

		volumeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				onListItemClicked(position,view);
			}
		});
		// With no volume the adapter lists every volume, otherwise the current volume's sub
		// volumes; each row shows Volume.toString, which is the title.
		volumeListView.setAdapter(new ArrayAdapter<Volume>(this, android.R.layout.simple_list_item_1, (volume==null)?ChaptersContainer.getVolumes():volume.getSubVolumes()));
		if(volume!=null) {
			// getVolume returns null past the last index, which hides the next-volume button for
			// the final volume.
			Volume nextVolume = ChaptersContainer.getVolume(volumeIndex+1);
			findViewById(R.id.footer_subvolume_list).setVisibility(View.VISIBLE);
			Button button = (Button)findViewById(R.id.button_next_volume);
			if(nextVolume!=null) {
				button.setText("Go to " + nextVolume.getTitle());
				button.setVisibility(View.VISIBLE);
				button.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						Intent intent = new Intent(VolumeListActivity.this, VolumeListActivity.class);
						// The next volume opens as a new screen on top of this one, not in place
						// of it, so an exit result still reaches this activity.
						intent.putExtra("extra_volume", volumeIndex+1);
						VolumeListActivity.this.startActivityForResult(intent, MainActivity.MY_REQUEST);
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
			
			Button button1 = (Button)findViewById(R.id.button_volumelist);
			button1.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// No extra is set here, so the new screen falls back to -1 and shows the
					// top-level volume list.
					Intent intent = new Intent(VolumeListActivity.this, VolumeListActivity.class);
					VolumeListActivity.this.startActivityForResult(intent, MainActivity.MY_REQUEST);
				}
			});

			// Home and play-all controls appear only on the top-level list; sub volume lists show
			// the footer instead.
			findViewById(R.id.home_playall_list).setVisibility(View.GONE);
		} else {
			findViewById(R.id.home_playall_list).setVisibility(View.VISIBLE);
			findViewById(R.id.footer_subvolume_list).setVisibility(View.GONE);
		}
	}

	private void onListItemClicked(int position, View view) {
		Volume v = (Volume)volumeListView.getItemAtPosition(position);
		List<Volume> subVolumes = v.getSubVolumes();
		Intent intent = null;
		// An item with no sub volumes is a leaf sub volume and opens chapters; an item with sub
		// volumes is a top-level volume, whose list position is also its index in
		// ChaptersContainer's volume list.
		if(subVolumes==null||subVolumes.size()==0) {
			// A sub volume holding a single chapter opens the player directly
			if(v.getChapterIdEnd()-v.getChapterIdStart()+1==1) {				
				intent = new Intent(this, MediaPlayerActivity.class);
				intent.putExtra("chapterId",v.getChapterIdStart());
			} else {
				intent = new Intent(this, ChapterListActivity.class);				
			}
			// The current volume index and the tapped position let the next screen find this sub
			// volume again through ChaptersContainer.
			intent.putExtra("extra_volume", volumeIndex);
			intent.putExtra("extra_sub_volume", position);				 
		} else {
			intent = new Intent(this, VolumeListActivity.class);
			intent.putExtra("extra_volume", position);
		}
		startActivityForResult(intent, MainActivity.MY_REQUEST);
	}

	@Override
	protected void onResume() {
		super.onResume();

		Volume v = null,sv=null;
		int chapterId=-1,lastVolumeIndex=-1, lastSubVolumeIndex=-1, lastPlayingPosition = 0;
		SharedPreferences pref = getSharedPreferences(
				"chapterId.pref", MODE_PRIVATE);
		// A chapter id of -1, the default when nothing is saved, hides the last-played footer.
		chapterId = pref.getInt("chapterId", -1);
		lastPlayingPosition = pref.getInt("lastplayingposition", 0);
		if(chapterId>=0) { 
			
			List<Volume> volumes = ChaptersContainer.getVolumes();
			Volume t;
			// The volume and then its sub volume are found by whose inclusive chapter range holds
			// the saved id; for example id 5, with volume 0 covering 0 to 10 and its second sub
			// volume covering 3 to 6, gives indexes 0 and 1, matching the positions
			// onListItemClicked passes.
			for(int i=0;i<volumes.size();i++) {
				t = volumes.get(i);
				if(chapterId>= t.getChapterIdStart()
						&& chapterId<=t.getChapterIdEnd()) {
					lastVolumeIndex = i;
					v = t;
					break;
				}
			}
			if(v!=null) {
				List<Volume> subVolumes = v.getSubVolumes();
				for(int i=0;i<subVolumes.size();i++) {
					t = subVolumes.get(i);
					if(chapterId>= t.getChapterIdStart()
							&& chapterId<=t.getChapterIdEnd()) {
						lastSubVolumeIndex = i;
						sv = t;
						break;
					}
				}			
			}
			// If the saved id lies in no known range the footer is hidden and nothing else is set
			// up.
			if(v==null || sv==null) {
				findViewById(R.id.last_played_footer).setVisibility(View.GONE);
				return;
			}
			
			// The id lies inside a volume's range here, so it is a valid index into the chapter
			// list.
			ChapterBean ch = ChaptersContainer.getChapter(chapterId);				

			findViewById(R.id.last_played_footer).setVisibility(View.VISIBLE);
			TextView tv = (TextView)findViewById(R.id.last_played_volume);
			tv.setText(v.getTitle());
			TextView tv1 = (TextView)findViewById(R.id.last_played_subvolume);
			tv1.setText(sv.getTitle());
			TextView tv2 = (TextView)findViewById(R.id.last_played_chapter);
			tv2.setText(ch.getTitle() + " " + DialogUtils.getTimeString(lastPlayingPosition));
			Button b = (Button)findViewById(R.id.button_resume_last_played);
			// The intent is built on every resume and captured by the listener, so the button uses
			// the values read on the latest resume.
			final Intent intent = new Intent(this, MediaPlayerActivity.class);
			intent.putExtra("extra_volume", lastVolumeIndex);
			intent.putExtra("extra_sub_volume", lastSubVolumeIndex);
			intent.putExtra("chapterId",chapterId);
			intent.putExtra("lastplayingposition", lastPlayingPosition);
			b.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {													
					VolumeListActivity.this.startActivityForResult(intent, MainActivity.MY_REQUEST);					
				}
			});
		} else {
			findViewById(R.id.last_played_footer).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();
	}
	private void onHomeButtonClicked() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivityForResult(intent, MainActivity.MY_REQUEST);
	}
	
	private void onPlayAllButtonClicked() {
		Intent intent = new Intent(this, MediaPlayerActivity.class);
		startActivityForResult(intent, MainActivity.MY_REQUEST);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an exit result from a child started by this activity triggers shutdown; other
		// results are ignored.
		if (requestCode == MainActivity.MY_REQUEST && resultCode == MainActivity.EXIT_RESULT_CODE) 
			exitActivity();    
	}
	/**
	 * Playback is stopped and its notification cancelled before finishing, and setting
	 * EXIT_RESULT_CODE makes a parent that checks for it, as this class does, exit in the same
	 * way.
	 */
	protected void exitActivity() {
		
		try {
			// A failure to stop the service is ignored so the notification is still cancelled.
			Intent intentPlayer = new Intent(this, PlayerService.class);
			stopService(intentPlayer);
		} catch (Exception e) {
		}
		
		try {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(MediaPlayerActivity.NOTIFICATION_ID);
		} catch (Exception e) {
			Log.e("mp3 - chapters","ERROR exit: ",e);
		}
		setResult(MainActivity.EXIT_RESULT_CODE);
		finish();
	}

}
