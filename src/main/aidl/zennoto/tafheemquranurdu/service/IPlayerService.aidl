package zennoto.tafheemquranurdu.service;

import zennoto.tafheemquranurdu.service.callback.IPlayerServiceCallback;

/**
 * Binder interface of PlayerService, through which MediaPlayerActivity controls playback.
 */
interface IPlayerService {
	void start();
	void pause();
	void stop();
	int getDuration();
	int getCurrentPosition();
	void seekTo(int msec);
	boolean isPlaying();
	void registerCallback(IPlayerServiceCallback cb);
	void unregisterCallback();
	void next();
	void clearPosition();
	void previous();
	void setLooping(boolean loop);
	void setAutoplayNext(boolean autoplay);
	void reset();
	int getChapterID();
	int getBufferedPercent();
}
