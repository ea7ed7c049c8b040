/*
 * Robolectric tests of the library introduction screens. The intro screen loads the signed-in
 * library's details from the server, toggles its spoken audio, and hands off through started
 * intents to the floor list and then to one floor's detail. Each later screen is built from the
 * intent its predecessor started, and waitFor polls until the asynchronous replies have filled the
 * views. A second test saves a library id for which the server has no introduction, so the block
 * is hidden and a failure toast shows.
 */
package net.ixleria.mobilelibrary.home;

import static net.ixleria.mobilelibrary.home.HomeScreens.next;
import static net.ixleria.mobilelibrary.home.HomeScreens.rows;
import static net.ixleria.mobilelibrary.home.HomeScreens.showsPicture;
import static net.ixleria.mobilelibrary.home.HomeScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ListView;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.LibraryFloorIntroUI;
import net.ixleria.mobilelibrary.ui.LibraryFloorUI;
import net.ixleria.mobilelibrary.ui.LibraryInfoUI;
import net.ixleria.mobilelibrary.utils.UrlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class LibraryPagesTest extends AppTest {

	@Test
	public void libraryIntroPlaysItsAudioAndLeadsToTheFloors() throws Exception {
		// Signing in first gives the screen its library, whose id 15117 the info request below
		// must carry.
		TestSupport.signIn(server);
		// the stand-in serves the audio; Robolectric's media player is told its length instead of reading it
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UrlHelper.getInstance().getApiDomainUrl() + "/audio/intro.wav"),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		// the mine tab opens the introduction without extras
		LibraryInfoUI info = Robolectric.buildActivity(LibraryInfoUI.class).setup().get();
		// Name and picture arrive asynchronously, so asserting before both are shown would read
		// empty views.
		TestSupport.waitFor(() -> text(info, R.id.tv_library_name).length() > 0 && showsPicture(info.findViewById(R.id.iv_library)));
		// server.last gives the form values of the most recent request to that path.
		assertEquals("15117", server.last("/etrain/getlibinfo/v2").get("library_id"));
		assertEquals("示范阅览馆", text(info, R.id.tv_library_name));
		assertTrue(text(info, R.id.tv_library_content).startsWith("示范阅览馆设借阅大厅"));

		View audio = info.findViewById(R.id.iv_library_audio);
		// The first click starts playback and the background animation. The second click below
		// stops both, so the flag and the animation must change together.
		audio.performClick();
		assertTrue(info.isSpokenPlaying);
		assertTrue(((AnimationDrawable) audio.getBackground()).isRunning());
		audio.performClick();
		assertFalse(info.isSpokenPlaying);
		assertFalse(((AnimationDrawable) audio.getBackground()).isRunning());

		info.findViewById(R.id.btn_library_more).performClick();
		// Robolectric does not launch the started screen itself, so the floor list is built from
		// the intent the More button started.
		LibraryFloorUI floors = Robolectric.buildActivity(LibraryFloorUI.class, next(info, LibraryFloorUI.class)).setup().get();
		ListView list = floors.findViewById(R.id.library_intro_more_floor);
		// The list fills only after the floor reply, so the wait is for exactly the two server
		// floors.
		TestSupport.waitFor(() -> list.getChildCount() == 2);
		assertEquals("[一楼 借阅大厅, 二楼 电子阅览室]", rows(list, R.id.library_floor_name).toString());

		// Row index 1 is the second floor. Its detail request must carry that floor's id, checked
		// below.
		list.getChildAt(1).performClick();
		LibraryFloorIntroUI floor = Robolectric.buildActivity(LibraryFloorIntroUI.class, next(floors, LibraryFloorIntroUI.class)).setup().get();
		TestSupport.waitFor(() -> floor.findViewById(R.id.tv_introdu).getVisibility() == View.VISIBLE
				&& showsPicture(floor.findViewById(R.id.iv_libray_floor_more_intro)));
		assertEquals("1511702", server.last("/etrain/getfloorinfo/v2").get("floor_id"));
		assertEquals("二楼 电子阅览室", text(floor, R.id.title));
		assertEquals("二楼为电子阅览室，可使用电脑检索数字资源。", text(floor, R.id.library_floor_more_content));
	}

	@Test
	public void aLibraryWithoutIntroductionHidesTheBlockAndSaysSo() throws Exception {
		TestSupport.signIn(server);
		LibraryInfo unknown = new LibraryInfo();
		unknown.setId("99999");
		unknown.setShowName("无介绍的馆");
		// Overwriting the saved library replaces the signed-in one, so the intro request asks for
		// 99999.
		PreferencesCommons.getInstance(RuntimeEnvironment.getApplication()).saveLibraryInfo(unknown);
		LibraryInfoUI info = Robolectric.buildActivity(LibraryInfoUI.class).setup().get();
		// The hidden block is the sign that the failed reply has been handled, and only then is
		// the toast checked.
		TestSupport.waitFor(() -> info.findViewById(R.id.ll_library).getVisibility() == View.GONE);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}
}
