/*
 * The player is built on the first setUrl and reused for later ones; release frees it and clears
 * the field, so the next setUrl builds a fresh one. Control methods do nothing while no player
 * exists, and each platform callback is passed on with this wrapper rather than the raw player.
 */
package net.fenrezo.shisheng.Play;

import android.media.MediaPlayer;

/**
 * Wraps one android.media.MediaPlayer for streaming audio by URL and forwards its callbacks to
 * the listener. setUrl only prepares; the listener starts playback in onPrepared.
 */
public class MediaPlayerBase implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener {

	public interface MediaPlayerBaseListener {
		void onCompletion(MediaPlayerBase mp);

		void onPrepared(MediaPlayerBase mp);

		void onBufferingUpdate(MediaPlayerBase mp, int percent);

		void onSeekComplete(MediaPlayerBase mp);
	}

	private MediaPlayer mediaPlayer;
	private MediaPlayerBaseListener listener;
	private String url;

	public void setListener(MediaPlayerBaseListener listener) {
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Stops whatever was loaded and starts preparing the new URL in the background.
	 */
	public void setUrl(String url) {
		this.url = url;
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			mediaPlayer.setOnSeekCompleteListener(this);
		} else {
			// Returns the reused player to its idle state, which setDataSource requires before it
			// accepts a new source.
			mediaPlayer.reset();
		}
		// A failure here is only printed; url already holds the new value, but no onPrepared
		// follows, so playback never starts.
		try {
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	/**
	 * False while no player exists, including after release.
	 */
	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void start() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (mediaPlayer != null) {
			mediaPlayer.pause();
		}
	}

	public void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Cleared so later calls see no player and setUrl knows to create a new one.
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onCompletion(this);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (listener != null) {
			listener.onPrepared(this);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (listener != null) {
			listener.onBufferingUpdate(this, percent);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (listener != null) {
			listener.onSeekComplete(this);
		}
	}
}
