/*
 * Builds, once and lazily, the list of chapters and the two-level volume tree from the bundled
 * quran XML resource, and serves both through static accessors. Each item element becomes one
 * chapter whose index in the list is its chapter id; consecutive items sharing the same link
 * directory form a sub volume, and consecutive items sharing the number after /volume in the link
 * form a volume. Volumes and sub volumes store only inclusive start and end chapter ids.
 * setContext must be called before any accessor, because the first one parses through that
 * context's resources.
 */
package zennoto.tafheemquranurdu.data;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zennoto.tafheemquranurdu.R;

import org.xmlpull.v1.XmlPullParserException;

public class ChaptersContainer {
	/**
	 * The holder class defers creating the single instance until a static method first touches it.
	 */
	private static class SingletonHolder { 
		private static ChaptersContainer INSTANCE = new ChaptersContainer();
	}
	
	private  List<ChapterBean> chapters;
	private  List<Volume> volumes;
	private Context context;
	
	public static void setContext(Context context) {
		SingletonHolder.INSTANCE.context = context;		
	}
	
	/**
	 * The position is a chapter id, that is an index into the parsed list; every accessor calls
	 * getChapters first so the data is parsed on demand.
	 */
	public static ChapterBean getChapter(int position) {
		return ChaptersContainer.getChapters().get(position);
	}

	public static List<ChapterBean> getChapters() {
		// Both lists are assigned before parsing, so a later call never parses again, even if an
		// exception left them partly filled.
		if(SingletonHolder.INSTANCE.chapters==null) { 
			SingletonHolder.INSTANCE.chapters = new ArrayList<ChapterBean>(); 
			SingletonHolder.INSTANCE.volumes = new ArrayList<Volume>();

			XmlResourceParser parser = SingletonHolder.INSTANCE.context.getResources().getXml(R.xml.quran);		
			try {
				parser.next();
				int eventType = parser.getEventType();
				// The three text values carry over from the child tags to the closing item tag and
				// are reset after each item.
				String title="",link="",meaning="";
				Volume volume = null,subVolume=null;
				String tempSubVolumeTitle, tempChapterSubVolumeString, tempVolumeString;
				int volumeNumber;
				while (eventType != XmlResourceParser.END_DOCUMENT){ 
					if(eventType == XmlResourceParser.START_TAG) {
						if(parser.getName().equals("title")){
							// The parser is moved onto the tag's text; an empty element leaves the
							// value blank from the last reset.
							parser.next();
							if(parser.getEventType() == XmlResourceParser.TEXT) 
								title = parser.getText();
						} else if(parser.getName().equals("link")){
							parser.next();
							if(parser.getEventType() == XmlResourceParser.TEXT) 
								link = parser.getText();
						}else if(parser.getName().equals("meaning")){
							parser.next();
							if(parser.getEventType() == XmlResourceParser.TEXT) 
								meaning = parser.getText();
						}						
					} 
					if (eventType == XmlResourceParser.END_TAG && parser.getName().equals("item")){

						// The chapter is added first, so below its id is chapters.size()-1 and
						// size()-2 is the id of the item before it.
						SingletonHolder.INSTANCE.chapters.add(new ChapterBean(title, meaning, link));

						// The sub volume name is the last directory of the link
						int i,i1;
						// For example a link ending in /volume3/Part%201/file gives the text
						// between the last two slashes, Part%201, decoded to Part 1.
						i = link.lastIndexOf('/');
						i1 = link.lastIndexOf('/',i-1);
						tempChapterSubVolumeString = link.substring(i1+1, i);
						tempSubVolumeTitle = Uri.decode(tempChapterSubVolumeString);
						if(subVolume == null) {
							subVolume = new Volume(0,null, tempSubVolumeTitle, SingletonHolder.INSTANCE.chapters.size()-1, 0);
						} else if(!tempSubVolumeTitle.equals(subVolume.getTitle())) {
							subVolume.setChapterIdEnd(SingletonHolder.INSTANCE.chapters.size()-2);
							volume.addSubVolume(subVolume);
							subVolume = new Volume(0,null, tempSubVolumeTitle, SingletonHolder.INSTANCE.chapters.size()-1, 0);
						}
						// The volume number follows "/volume" in the link
						i= link.indexOf("/volume");
						// i+7 skips the seven characters of /volume, so /volume3/ yields 3; a link
						// without a number there makes the parse fail, which is only logged and
						// leaves the current volume open.
						i1 = link.indexOf('/', i+1);
						try {
							tempVolumeString = link.substring(i+7, i1);
							volumeNumber = Integer.parseInt(tempVolumeString); 
							if(volume==null) {
								volume = new Volume(volumeNumber,null,"Volume " + volumeNumber, SingletonHolder.INSTANCE.chapters.size()-1, 0);
								Log.d("ChapterContainer",volume.getTitle() + " - " + link);
							} else if(volumeNumber!=volume.getVolume()) {
								// If chapters 0 to 4 are volume 1 and chapter 5 reads volume 2,
								// size is 6 here, so volume 1 ends at 4 and volume 2 starts at 5.
								volume.setChapterIdEnd(SingletonHolder.INSTANCE.chapters.size()-2);
								SingletonHolder.INSTANCE.volumes.add(volume);
								volume = new Volume(volumeNumber,null,"Volume " + volumeNumber, SingletonHolder.INSTANCE.chapters.size()-1, 0);
								Log.d("ChapterContainer",volume.getTitle() + " - " + link);
							}
						}		
						catch(Exception e) {
							Log.w("ChaptersContainer", e);
						}
						title = link = meaning = "";
					}

					parser.next();
					eventType = parser.getEventType();
				}
				// After the last item the open sub volume and volume are still pending, so both
				// are closed at the final chapter id and stored.
				if(volume!=null) {
					if(subVolume!=null) {
						subVolume.setChapterIdEnd(SingletonHolder.INSTANCE.chapters.size()-1);
						volume.addSubVolume(subVolume);
					}
					volume.setChapterIdEnd(SingletonHolder.INSTANCE.chapters.size()-1);
					SingletonHolder.INSTANCE.volumes.add(volume);
				
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				parser.close();
			}
		}
		return SingletonHolder.INSTANCE.chapters;
	}
	
	public static List<Volume> getVolumes() {
		ChaptersContainer.getChapters();
		return SingletonHolder.INSTANCE.volumes;
	}

	public static List<ChapterBean> getChaptersForVolume(Volume volume) {
		ChaptersContainer.getChapters();
		// subList's end is exclusive, hence the +1 for the inclusive chapterIdEnd; the result is a
		// view of the shared list.
		return SingletonHolder.INSTANCE.chapters.subList(volume.getChapterIdStart(), volume.getChapterIdEnd()+1);		
	}
	
	public static Volume getVolume(int index) {
		ChaptersContainer.getChapters();
		// An index past the end returns null, which VolumeListActivity uses to detect the last
		// volume.
		return (index<SingletonHolder.INSTANCE.volumes.size())?SingletonHolder.INSTANCE.volumes.get(index):null;
	}
	
	public static Volume getNextVolume(Volume v) {
		ChaptersContainer.getChapters();
		// indexOf compares with equals, which Volume does not override, so only the same instance
		// matches; an unknown volume gives -1 and thus the first volume.
		int i = SingletonHolder.INSTANCE.volumes.indexOf(v);
		return ((i+1)<SingletonHolder.INSTANCE.volumes.size())?SingletonHolder.INSTANCE.volumes.get(i+1):null;
	}

	private ChaptersContainer(){
		
	}
}
