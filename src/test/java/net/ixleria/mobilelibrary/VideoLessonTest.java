package net.ixleria.mobilelibrary;

import static net.ixleria.mobilelibrary.CourseSupport.fetch;
import static net.ixleria.mobilelibrary.CourseSupport.next;
import static net.ixleria.mobilelibrary.CourseSupport.open;
import static net.ixleria.mobilelibrary.CourseSupport.product;
import static net.ixleria.mobilelibrary.CourseSupport.row;
import static net.ixleria.mobilelibrary.CourseSupport.tap;
import static net.ixleria.mobilelibrary.CourseSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.ixleria.mobilelibrary.player.MyPlayVideoActivity;
import net.ixleria.mobilelibrary.player.VideoInfo;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.ui.ProductDetailUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class VideoLessonTest extends AppTest {

	/**
	 * Lesson length in milliseconds given to the host player: 120000 is the 02:00 shown as total
	 * time and the total_time posted on leaving.
	 */
	private static final int LENGTH = 120000;

	private ProductDetailUI page;
	private Intent playIntent;
	private ActivityController<MyPlayVideoActivity> player;
	/**
	 * The last MediaPlayer created, set by the create listener.
	 */
	private MediaPlayer media;

	@Before
	public void watchPlayers() {
		// Registered before any player exists, so the listener sees its creation.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> media = mp);
		CourseSupport.displaySettings();
	}

	@After
	public void closePlayer() {
		// A test that tears the player down itself sets player to null so it is not destroyed
		// twice.
		if (player != null) {
			player.pause().stop().destroy();
		}
	}

	/** Product 108's video lesson, tapped on its page: the player's intent, with the address the page signed. */
	private String tapVideo() throws Exception {
		TestSupport.signIn(server);
		page = open(ProductDetailUI.class, product(108, "经典电影赏析", "1", "12471"), "1247", false);
		// Row 0 is the video lesson; the tap makes the page sign the address and start the player.
		tap(page, 0);
		playIntent = next(page);
		assertEquals(MyPlayVideoActivity.class.getName(), playIntent.getComponent().getClassName());
		return ((VideoInfo) playIntent.getParcelableExtra("play_video_info")).getPath();
	}

	/** The player, with the host's media player told (a test's own call) what the stand-in serves at the address. */
	private MyPlayVideoActivity play(String address) {
		// MediaInfo gives the host player the lesson length and a 300 ms preparation delay, which
		// the idle below lets pass so playback has begun when this returns.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new MediaInfo(LENGTH, 300));
		player = Robolectric.buildActivity(MyPlayVideoActivity.class, playIntent).setup().windowFocusChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return player.get();
	}

	private static String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void videoLessonPlaysTheSignedAes128Playlist() throws Exception {
		String address = tapVideo();
		assertTrue(address, address.startsWith(APIProtocol.GET_M3U8_VIDEO_FILES + "?"));
		String playlist = text(address);
		assertTrue(playlist, playlist.startsWith("#EXTM3U"));
		Matcher key = Pattern.compile("#EXT-X-KEY:METHOD=AES-128,URI=\"(http://[^\"]+)\"").matcher(playlist);
		assertTrue(playlist, key.find());
		Matcher segment = Pattern.compile("#EXTINF:.*\n(http://\\S+\\.ts)\n").matcher(playlist);
		assertTrue(playlist, segment.find());
		// The first segment, decrypted with the fetched key, must be an MPEG transport stream:
		// whole 188-byte packets, the first starting with the 0x47 sync byte.
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fetch(key.group(1)), "AES"), new IvParameterSpec(new byte[16]));
		byte[] ts = aes.doFinal(fetch(segment.group(1)));
		assertEquals(0, ts.length % 188);
		assertEquals(0x47, ts[0]);

		MyPlayVideoActivity video = play(address);
		// Playback starts by itself once the host player is prepared; the 02:00 total follows from
		// LENGTH.
		assertTrue(media.isPlaying());
		assertEquals("电影中的英语", shown(video, R.id.tv_file_name));
		assertEquals("02:00", shown(video, R.id.tv_total_time));
		assertEquals(View.VISIBLE, video.findViewById(R.id.btn_collection).getVisibility());
	}

	@Test
	public void playerControls() throws Exception {
		MyPlayVideoActivity video = play(tapVideo());
		// One button toggles pause and play.
		video.findViewById(R.id.btn_video_pause_or_play).performClick();
		assertFalse(media.isPlaying());
		video.findViewById(R.id.btn_video_pause_or_play).performClick();
		assertTrue(media.isPlaying());

		// seek: a drag of the seek bar to its middle takes the player there
		SeekBar seek = video.findViewById(R.id.seekbar_video);
		// The middle of the track between the paddings; a tap there seeks to about 60000 ms,
		// within the 2400 ms tolerance of LENGTH / 50.
		float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) / 2f;
		long t = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LENGTH / 2, media.getCurrentPosition(), LENGTH / 50);
		// Progress is in milliseconds and the label shows minutes and seconds, e.g. 60000 gives 60
		// s and 01:00.
		int at = seek.getProgress() / 1000;
		assertEquals(String.format("%02d:%02d", at / 60, at % 60), shown(video, R.id.tv_current_time));
		// buffering: the percentage while it lasts, and the buffered part of the seek bar
		ShadowMediaPlayer host = shadowOf(media);
		host.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_loading_bandwidth).getVisibility());
		// A further info code makes the panel show its percentage text, 0% here.
		host.invokeInfoListener(703, 0);
		assertEquals("正在缓冲视频(0%)...", shown(video, R.id.video_loading_bandwidth));
		host.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
		assertEquals(View.GONE, video.findViewById(R.id.video_loading_bandwidth).getVisibility());
		// Read by reflection from the framework's field, where the player registered its listener.
		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(media, "mOnBufferingUpdateListener");
		// 50 percent buffered sets the secondary progress to half of 120000, i.e. 60000.
		buffering.onBufferingUpdate(media, 50);
		assertEquals(LENGTH / 2, seek.getSecondaryProgress());

		Spinner speed = video.findViewById(R.id.btn_set_speed);
		assertEquals("1.0x", speed.getSelectedItem());
		// Item 0 of the speed list is 2.0x; the change of speed leaves the video playing.
		speed.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2.0x", speed.getSelectedItem());
		assertTrue(media.isPlaying());

		// the controls hide after some seconds, and a tap in the middle brings them back
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		// After seven seconds without a touch the top bar is gone.
		assertEquals(View.GONE, video.findViewById(R.id.ll_top_bar).getVisibility());
		View view = video.findViewById(R.id.ixleria_video_view);
		t = SystemClock.uptimeMillis();
		// A tap on the video view brings back both the top bar and the bottom controls.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 400, 300, 0));
		assertEquals(View.VISIBLE, video.findViewById(R.id.ll_top_bar).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.rl_bottom_control).getVisibility());

		// settings: the popup's bars set the volume and the brightness
		video.findViewById(R.id.btn_video_settings).performClick();
		PopupWindow settings = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(settings.isShowing());
		AudioManager audio = (AudioManager) video.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at zero, so the value checked below comes only from the bar.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		SeekBar voice = settings.getContentView().findViewById(R.id.mediacontroller_seekbar_voice);
		// Progress 49 plus one step of the right key gives 50, which the player turns into half of
		// the maximum music volume.
		voice.setProgress(49);
		voice.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		SeekBar bright = settings.getContentView().findViewById(R.id.mediacontroller_seekbar_bright);
		// 24 plus one step is 25, turned into 0.25 of 255, i.e. 63 after truncation, in the system
		// brightness.
		bright.setProgress(24);
		bright.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals((int) (0.25f * 255), Settings.System.getInt(video.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
	}

	/**
	 * Landscape, for a view that spans the wider side of the screen during the swipe.
	 */
	@Test
	@Config(qualifiers = "+land")
	public void aSwipeUpOnTheLeftThirdBrightensAndLeavingAfterAPauseRestoresAndReleases() throws Exception {
		MyPlayVideoActivity video = play(tapVideo());
		View view = video.findViewById(R.id.ixleria_video_view);
		// A point in the left third; the drag goes from three quarters of the height up to one
		// quarter, and that brings the brightness to the full 255.
		float x = view.getWidth() / 3f;
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() * 3 / 4f, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, view.getHeight() / 4f, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, view.getHeight() / 4f, 0));
		assertEquals(255, Settings.System.getInt(video.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

		// Torn down here and player cleared so closePlayer skips it; afterwards the brightness
		// reads 128 and the host player has reached its END state.
		player.pause().stop().destroy();
		player = null;
		assertEquals(128, Settings.System.getInt(video.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
	}

	@Test
	public void aRefusedAddressShowsTheErrorPanel() throws Exception {
		// an address whose values no longer match its sign (here another unit) is refused by the stand-in
		String address = tapVideo().replace("unitId=505", "unitId=501");
		String answer = text(address);
		assertTrue(answer, answer.startsWith("{\"code\":1001"));
		// so the host's player cannot open it (a test's own call tells it so)
		ShadowMediaPlayer.addException(DataSource.toDataSource(address), new IOException(answer));
		// The altered address replaces the path in the intent, so the player opens it.
		VideoInfo info = playIntent.getParcelableExtra("play_video_info");
		info.setPath(address);
		playIntent.putExtra("play_video_info", info);
		player = Robolectric.buildActivity(MyPlayVideoActivity.class, playIntent).setup();
		MyPlayVideoActivity video = player.get();
		// The error panel is up right after setup, its text starting with the video error string
		// and naming what=1 from the host's failure.
		assertEquals(View.VISIBLE, video.findViewById(R.id.ll_exception).getVisibility());
		String message = shown(video, R.id.video_loading_text);
		assertTrue(message, message.startsWith(video.getString(R.string.video_exception)));
		assertTrue(message, message.contains("what=1"));
	}

	@Test
	public void backFromThePlayerPostsTheTimeWatchedAndTheListShowsItStudied() throws Exception {
		MyPlayVideoActivity video = play(tapVideo());
		// Five seconds of play, which the posted consume_time must show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		int records = server.learnRecords.size();
		video.onBackPressed();
		assertTrue(video.isFinishing());
		// The page is handed the player's result by hand, and that result is what makes the page
		// post the study record.
		shadowOf(page).receiveResult(playIntent, shadowOf(video).getResultCode(), shadowOf(video).getResultIntent());
		TestSupport.waitFor(() -> server.learnRecords.size() > records);
		Map<String, String> record = server.learnRecords.get(records);
		assertEquals("u1", record.get("user_id"));
		assertEquals("1081", record.get("knowledge_id"));
		assertEquals("108", record.get("lib_product_id"));
		assertEquals("723", record.get("category_pids"));
		assertEquals(String.valueOf(LENGTH), record.get("total_time"));
		int watched = Integer.parseInt(record.get("consume_time"));
		// Five idle seconds plus the 300 ms idled in play put the watched time in the range from
		// 5000 up to but not including 6000.
		assertTrue(record.toString(), watched >= 5000 && watched < 6000);

		// A fresh page fetches the study state, and the studied row's title takes the record
		// colour.
		ProductDetailUI again = open(ProductDetailUI.class, product(108, "经典电影赏析", "1", "12471"), "1247", false);
		assertEquals(again.getResources().getColor(R.color.font_record),
				((TextView) row(again, 0).findViewById(R.id.text_title)).getCurrentTextColor());
	}

	@Test
	public void aVideoWatchedToTheEndReturnsItsWholeLength() throws Exception {
		MyPlayVideoActivity video = play(tapVideo());
		// Idling past the lesson length plays it to the end; the player finishes with RESULT_OK
		// and returns the full 120000 as progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH + 1000));
		assertTrue(video.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		assertEquals(LENGTH, shadowOf(video).getResultIntent().getIntExtra("VIDEOLIB_PROGRESS", 0));
	}

	@Test
	public void thePlayersCollectButtonAddsAndCancelsThroughTheReceiver() throws Exception {
		MyPlayVideoActivity video = play(tapVideo());
		View collect = video.findViewById(R.id.btn_collection);
		int before = server.collections.size();
		collect.performClick();
		// The button stays disabled while its request is in flight, so waiting for it to come back
		// waits for the reply.
		assertFalse(collect.isEnabled());
		TestSupport.waitFor(collect::isEnabled);
		assertEquals(before + 1, server.collections.size());
		// The entry at index before is taken as the new one.
		Map<String, String> added = server.collections.values().toArray(new Map[0])[before];
		assertEquals("1081", added.get("knowledge_id"));
		assertEquals("108", added.get("lib_product_id"));
		// The background switches to the collected drawable; a second tap removes the entry and
		// restores the plain style.
		assertEquals(R.drawable.main_video_lib_collected, shadowOf(collect.getBackground()).getCreatedFromResId());

		collect.performClick();
		TestSupport.waitFor(collect::isEnabled);
		assertEquals(before, server.collections.size());
		assertEquals(R.drawable.main_video_lib_collect_style, shadowOf(collect.getBackground()).getCreatedFromResId());
	}
}
