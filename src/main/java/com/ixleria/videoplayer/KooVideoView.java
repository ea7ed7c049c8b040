/*
 * Wraps a platform MediaPlayer in a FrameLayout that owns one child render view and tracks two
 * state fields: mCurrentState, what the player has reached, and mTargetState, what the caller last
 * asked for. setVideoURI builds a fresh player, wires its platform listeners and prepares it
 * asynchronously; the prepared callback then replays any remembered seek and start. Surface
 * callbacks from the child view attach or detach the drawing target whichever of player and
 * surface appears second. Platform events reach the IMediaPlayer listeners with PlayerAdapter
 * standing in for the player, and the adapter routes start, pause, seek and release back through
 * this view so both paths share one state.
 */
package com.ixleria.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Video view over android.media.MediaPlayer. The picture is drawn into a child SurfaceView
 * (RENDER_TYPE_SDL) or TextureView (RENDER_TYPE_CUSTOM), fitted to the video's aspect ratio.
 * Calls are legal in every state: before the player is prepared, getDuration returns -1,
 * getCurrentPosition 0, and start/seekTo/speed are remembered until it is.
 */
public class KooVideoView extends FrameLayout implements MediaPlayerControl {

	private static final String TAG = "KooVideoView";

	/** MediaPlayer has no cache-progress event; buffering progress is reported under this code. */
	private static final int MEDIA_INFO_CACHE_UPDATE = 704;

	public enum RenderType {
		RENDER_TYPE_SDL, RENDER_TYPE_CUSTOM
	}

	/**
	 * PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED count as playback states in
	 * isInPlaybackState; ERROR, IDLE and PREPARING do not.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	/**
	 * mCurrentState follows the player, while mTargetState keeps the caller's last request so it
	 * can be carried out once preparation ends.
	 */
	private int mCurrentState = STATE_IDLE;
	private int mTargetState = STATE_IDLE;

	private MediaPlayer mMediaPlayer;
	/**
	 * One adapter instance is handed to every listener, so listeners can compare the player they
	 * receive by identity.
	 */
	private final PlayerAdapter mPlayerAdapter = new PlayerAdapter();

	/**
	 * Stays the default until setRenderType is called; setVideoURI builds the view with this type
	 * if none exists yet.
	 */
	private RenderType mRenderType = RenderType.RENDER_TYPE_CUSTOM;
	private View mRenderView;
	/**
	 * Only the TextureView path fills mSurface and only the SurfaceView path fills mSurfaceHolder;
	 * each is null until its view reports a surface.
	 */
	private Surface mSurface;
	private SurfaceHolder mSurfaceHolder;

	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Zero means no seek is waiting for preparation.
	 */
	private int mSeekWhenPrepared;
	private int mCurrentBufferPercentage;
	/**
	 * setVideoURI does not reset this, so a chosen speed carries over to the next source.
	 */
	private float mSpeed = 1f;

	private IMediaPlayer.OnPreparedListener mOnPreparedListener;
	private IMediaPlayer.OnCompletionListener mOnCompletionListener;
	private IMediaPlayer.OnErrorListener mOnErrorListener;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	public KooVideoView(Context context) {
		super(context);
	}

	public KooVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KooVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Chooses the surface the picture is drawn into; takes effect at once. */
	public void setRenderType(RenderType renderType) {
		// The check also needs an existing view, so the first call with the default type still
		// builds one.
		if (renderType == mRenderType && mRenderView != null) {
			return;
		}
		mRenderType = renderType;
		if (mRenderView != null) {
			// Listeners are removed before removeView, so the old view's destroy callbacks never
			// run against this state; detachSurface does that cleanup instead.
			if (mRenderView instanceof SurfaceView) {
				((SurfaceView) mRenderView).getHolder().removeCallback(mSurfaceCallback);
			} else {
				((TextureView) mRenderView).setSurfaceTextureListener(null);
			}
			removeView(mRenderView);
			// The new view reports its own surface later through its callback, and attachSurface
			// hands it to the player then.
			detachSurface();
			mRenderView = null;
		}
		// The child starts full size and centred; onMeasure shrinks it to the video's aspect ratio
		// once the size is known.
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.CENTER);
		if (renderType == RenderType.RENDER_TYPE_SDL) {
			final SurfaceView surfaceView = new SurfaceView(getContext());
			surfaceView.getHolder().addCallback(mSurfaceCallback);
			mRenderView = surfaceView;
		} else {
			final TextureView textureView = new TextureView(getContext());
			textureView.setSurfaceTextureListener(mSurfaceTextureListener);
			mRenderView = textureView;
		}
		addView(mRenderView, params);
	}

	/** Releases any current player and starts preparing the given source; readiness is reported through OnPreparedListener. */
	public void setVideoURI(Uri uri) {
		if (mRenderView == null) {
			setRenderType(mRenderType);
		}
		// Passing false keeps mTargetState, so a start() made before the source was set still
		// plays once it is prepared.
		release(false);
		mVideoWidth = 0;
		mVideoHeight = 0;
		mCurrentBufferPercentage = 0;
		mSeekWhenPrepared = 0;
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
			mMediaPlayer.setDataSource(getContext(), uri);
			// If the render view has no surface yet this does nothing, and the surface callback
			// attaches it later.
			attachSurface();
			mMediaPlayer.prepareAsync();
			mCurrentState = STATE_PREPARING;
		} catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException e) {
			Log.w(TAG, "Unable to open content: " + uri, e);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			// Goes through the same handler as player errors, so the IMediaPlayer error listener
			// hears about open failures too.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		// The video size was reset to 0, so the next measure lets the child fill the view until a
		// new size arrives.
		requestLayout();
		invalidate();
	}

	/** Stops playback and frees the player. */
	public void stopPlayback() {
		release(true);
	}

	/** The platform player keeps its own buffer; there is no separate disk cache to place. */
	public void setCacheDir(String cacheDirPath) {
	}

	/** The platform player keeps its own buffer; there is no separate disk cache to switch. */
	public void setEnableCache(boolean enable) {
	}

	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	@Override
	public void start() {
		// Before preparation only the target is recorded, and onPrepared calls start again. A
		// completed player still counts as a playback state, so start replays it.
		if (isInPlaybackState()) {
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
			// Speed is applied after start, since applying it to a paused player would start it.
			applySpeed();
		}
		mTargetState = STATE_PLAYING;
	}

	@Override
	public void pause() {
		// Skips pause() on a player that is not playing, for example one that has completed.
		if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
		// Recording PAUSED cancels a start still waiting for preparation.
		mTargetState = STATE_PAUSED;
	}

	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getDuration();
		}
		return -1;
	}

	@Override
	public int getCurrentPosition() {
		if (isInPlaybackState()) {
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public void seekTo(int msec) {
		// Before preparation the position is kept and onPrepared replays it; a direct seek clears
		// anything still pending.
		if (isInPlaybackState()) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// Last percentage from onBufferingUpdate, reset to 0 by setVideoURI.
		return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
	}

	@Override
	public boolean canPause() {
		// Fixed answer, whatever the source.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
	}

	/**
	 * Playback speed (1 = normal). Applied while playing; otherwise kept and applied at the next
	 * start, because setting a speed on a paused player would start it. Needs API 23.
	 */
	@Override
	public void setSpeed(float speed) {
		mSpeed = speed;
		// isPlaying needs a prepared player that is running, so a paused or preparing player keeps
		// the value until the next start.
		if (isPlaying()) {
			applySpeed();
		}
	}

	@Override
	public float getTotalBuffering() {
		// Gives the percentage as a float, so 45 percent returns 45.0, not 0.45.
		return getBufferPercentage();
	}

	private void applySpeed() {
		// Below API 23 the speed is kept in mSpeed but never reaches the player.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
			} catch (IllegalArgumentException | IllegalStateException e) {
				Log.w(TAG, "Unable to set speed " + mSpeed, e);
			}
		}
	}

	private boolean isInPlaybackState() {
		return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
				&& mCurrentState != STATE_PREPARING;
	}

	private void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			// Setting mMediaPlayer to null makes the getters fall back to their defaults and the
			// controls to their remembered values.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
			// Only stopPlayback and the adapter's release pass true; setVideoURI keeps the
			// requested state for the new source.
			if (clearTargetState) {
				mTargetState = STATE_IDLE;
			}
		}
	}

	private void attachSurface() {
		// A surface can appear before any player exists; setVideoURI calls this again once the
		// player is built.
		if (mMediaPlayer == null) {
			return;
		}
		if (mRenderType == RenderType.RENDER_TYPE_SDL) {
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
		} else if (mSurface != null) {
			mMediaPlayer.setSurface(mSurface);
		}
	}

	private void detachSurface() {
		if (mMediaPlayer != null) {
			// Passing null clears the player's video target whichever way it was set.
			mMediaPlayer.setDisplay(null);
		}
		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		// The holder belongs to the SurfaceView, so it is only forgotten, not released.
		mSurfaceHolder = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without a video size the child keeps the full size super.onMeasure gave it.
		if (mRenderView == null || mVideoWidth <= 0 || mVideoHeight <= 0) {
			return;
		}
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		// Compares aspect ratios by cross-multiplying in ints. A 1080x1920 view with 1920x1080
		// video: 1920*1920 > 1080*1080, so height becomes 1080*1080/1920 = 607. A 1920x1080 view
		// with 640x480 video takes the else branch: width becomes 1080*640/480 = 1440.
		if (mVideoWidth * height > width * mVideoHeight) {
			height = width * mVideoHeight / mVideoWidth;
		} else {
			width = height * mVideoWidth / mVideoHeight;
		}
		// Only the child is remeasured; this view keeps its full size and the child's centre
		// gravity places the picture.
		mRenderView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// May arrive before or after setVideoURI; attachSurface covers both orders.
			mSurfaceHolder = holder;
			attachSurface();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Detaches at once so the player never draws into a destroyed surface.
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};

	private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
			// This Surface is owned here and is released in onSurfaceTextureDestroyed or
			// detachSurface.
			mSurface = new Surface(surfaceTexture);
			attachSurface();
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setSurface(null);
			}
			if (mSurface != null) {
				mSurface.release();
				mSurface = null;
			}
			// Returning true lets the TextureView release the SurfaceTexture itself.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
		}
	};

	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Order matters: size, then the caller's listener, which may still call seekTo or
			// start, then the pending seek, then a pending start. With the state now PREPARED,
			// both go straight to the player.
			mCurrentState = STATE_PREPARED;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			// An audio-only source reports 0x0, so no relayout is asked for.
			if (mVideoWidth > 0 && mVideoHeight > 0) {
				requestLayout();
			}
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mPlayerAdapter);
			}
			if (mSeekWhenPrepared != 0) {
				seekTo(mSeekWhenPrepared);
			}
			if (mTargetState == STATE_PLAYING) {
				start();
			}
		}
	};

	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			// Completion also replaces the target, so a start remembered for this source is not
			// replayed.
			mTargetState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mPlayerAdapter);
			}
		}
	};

	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.w(TAG, "Error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			mTargetState = STATE_ERROR;
			if (mOnErrorListener != null) {
				// Returning true tells MediaPlayer the error is handled; a false return from the
				// caller's listener makes the platform call onCompletion as well.
				return mOnErrorListener.onError(mPlayerAdapter, what, extra, null);
			}
			return true;
		}
	};

	private final MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			if (mOnInfoListener != null) {
				return mOnInfoListener.onInfo(mPlayerAdapter, what, extra);
			}
			return false;
		}
	};

	private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mCurrentBufferPercentage = percent;
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mPlayerAdapter, percent);
			}
			if (mOnInfoListener != null) {
				// Buffering progress also reaches the info listener under MEDIA_INFO_CACHE_UPDATE,
				// with the percentage as extra.
				mOnInfoListener.onInfo(mPlayerAdapter, MEDIA_INFO_CACHE_UPDATE, percent);
			}
		}
	};

	private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			// The new size triggers a relayout, and onMeasure refits the child.
			mVideoWidth = width;
			mVideoHeight = height;
			requestLayout();
			if (mOnVideoSizeChangedListener != null) {
				mOnVideoSizeChangedListener.onVideoSizeChanged(mPlayerAdapter, width, height);
			}
		}
	};

	private final MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (mOnSeekCompleteListener != null) {
				mOnSeekCompleteListener.onSeekComplete(mPlayerAdapter);
			}
		}
	};

	/** The player handed to the IMediaPlayer listeners; it acts on this view's current MediaPlayer. */
	private final class PlayerAdapter implements IMediaPlayer {

		@Override
		public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
			// These setters write the same fields as the view's own setters, so whichever is
			// called last wins.
			mOnVideoSizeChangedListener = listener;
		}

		@Override
		public void setOnCompletionListener(OnCompletionListener listener) {
			mOnCompletionListener = listener;
		}

		@Override
		public void setOnErrorListener(OnErrorListener listener) {
			mOnErrorListener = listener;
		}

		@Override
		public void setOnPreparedListener(OnPreparedListener listener) {
			mOnPreparedListener = listener;
		}

		@Override
		public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
			mOnBufferingUpdateListener = listener;
		}

		@Override
		public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
			mOnSeekCompleteListener = listener;
		}

		@Override
		public void setOnInfoListener(OnInfoListener listener) {
			mOnInfoListener = listener;
		}

		/** The platform player has no log switch. */
		@Override
		public void setEnableLog(boolean isEnable) {
		}

		@Override
		public void prepare() throws IOException, IllegalStateException {
			if (mMediaPlayer != null) {
				mMediaPlayer.prepare();
				mCurrentState = STATE_PREPARED;
			}
		}

		@Override
		public void prepareAsync() throws IllegalStateException {
			if (mMediaPlayer != null) {
				mMediaPlayer.prepareAsync();
				mCurrentState = STATE_PREPARING;
			}
		}

		@Override
		public void setSurface(Surface surface) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setSurface(surface);
			}
		}

		@Override
		public void setDisplay(SurfaceHolder sh) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(sh);
			}
		}

		@Override
		public void pause() throws IllegalStateException {
			KooVideoView.this.pause();
		}

		@Override
		public void start() throws IllegalStateException {
			KooVideoView.this.start();
		}

		@Override
		public void stop() throws IllegalStateException {
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				// IDLE makes isInPlaybackState false, so controls are remembered again until the
				// player is prepared anew.
				mCurrentState = STATE_IDLE;
				mTargetState = STATE_IDLE;
			}
		}

		@Override
		public void seekTo(int msec) throws IllegalStateException {
			KooVideoView.this.seekTo(msec);
		}

		@Override
		public int getCurrentPosition() {
			return KooVideoView.this.getCurrentPosition();
		}

		@Override
		public int getDuration() {
			return KooVideoView.this.getDuration();
		}

		@Override
		public void reset() {
			if (mMediaPlayer != null) {
				mMediaPlayer.reset();
				// After reset the player has no data source, so it must be given one and prepared
				// before playback controls act on it.
				mCurrentState = STATE_IDLE;
				mTargetState = STATE_IDLE;
			}
		}

		@Override
		public void release() {
			KooVideoView.this.release(true);
		}

		@Override
		public boolean isPlaying() {
			return KooVideoView.this.isPlaying();
		}

		@Override
		public void setScreenOnWhilePlaying(boolean screenOn) {
			if (mMediaPlayer != null) {
				mMediaPlayer.setScreenOnWhilePlaying(screenOn);
			}
		}

		@Override
		public void setCacheDir(String cacheDirPath) {
			KooVideoView.this.setCacheDir(cacheDirPath);
		}

		@Override
		public int getVideoWidth() {
			// Zero until preparation or a size-change event reports a size.
			return mVideoWidth;
		}

		@Override
		public int getVideoHeight() {
			return mVideoHeight;
		}
	}
}
