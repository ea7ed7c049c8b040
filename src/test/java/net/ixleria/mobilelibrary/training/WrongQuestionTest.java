/*
 * Robolectric tests of the wrong-question book: the product list on MainUI's my-study tab, the
 * per-product list screen with bulk and single deletes, opening a wrong note, and the empty state.
 * TrainingRoutes.resetWrongBook restores the server's book before each test, and once mid-test to
 * bring answers back. openBook stores the MainUI in main, and openProduct and back use it to catch
 * the list screen started for a result and to feed that result back. openBook must therefore run
 * before either of them.
 */
package net.ixleria.mobilelibrary.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.fragment.MyWrongQuestionFragment;
import net.ixleria.mobilelibrary.fragment.TabMyStudyFragment;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.MyWrongQuestionListUI;
import net.ixleria.mobilelibrary.ui.ViewDetailUI;
import net.ixleria.mobilelibrary.utils.UrlHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.TrainingRoutes;

public class WrongQuestionTest extends AppTest {

	/**
	 * Delete path; the tests read examids from the last post to it.
	 */
	private static final String DELETE = "/taids/deletewrong";

	@Before
	public void book() {
		// Deletes change the server's book, so each test starts from a fresh one.
		TrainingRoutes.resetWrongBook();
	}

	/**
	 * Set by openBook; openProduct and back read it.
	 */
	private MainUI main;

	/** MainUI on its "my study" tab, and that tab's wrong-question page. */
	private MyWrongQuestionFragment openBook() {
		main = Robolectric.buildActivity(MainUI.class).setup().get();
		// Tapping the second tab creates TabMyStudyFragment; idling lets its child pages attach
		// before the search.
		main.findViewById(R.id.layout_tab_2).performClick();
		Lessons.idle();
		// Searches main's fragments, then each my-study fragment's children, and fails with an
		// AssertionError if no wrong-question page is found.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TabMyStudyFragment) {
				for (Fragment page : f.getChildFragmentManager().getFragments()) {
					if (page instanceof MyWrongQuestionFragment) {
						return (MyWrongQuestionFragment) page;
					}
				}
			}
		}
		throw new AssertionError("no wrong-question page");
	}

	/** The names the book lists, once a load has come in. */
	private static List<String> names(MyWrongQuestionFragment book, int count) throws InterruptedException {
		ListView list = (ListView) book.getView().findViewById(R.id.wrong_title_listview);
		// Waits for exactly count rows so a list of the old size is not read. For example, after a
		// product's last delete the call waits for 1.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh through getView with a null convertView, and its
			// text_title is read.
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_title)).getText().toString());
		}
		return names;
	}

	/** A tap on the book's row, once the book's list has come in: the product's list, started for the result the book waits for. */
	private MyWrongQuestionListUI openProduct(MyWrongQuestionFragment book, int row) throws InterruptedException {
		ListView list = (ListView) book.getView().findViewById(R.id.wrong_title_listview);
		// Waits until the row exists before clicking it.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
		list.getAdapter().getView(row, null, list).performClick();
		// The list screen must be started for a result with the fragment's REQUEST_CODE.
		// Robolectric records the start but does not launch it, so the screen is built here from
		// the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MyWrongQuestionFragment.REQUEST_CODE, started.requestCode);
		return Robolectric.buildActivity(MyWrongQuestionListUI.class, started.intent).setup().get();
	}

	private void back(MyWrongQuestionListUI list) {
		list.findViewById(R.id.btn_back).performClick();
		ShadowActivity shadow = shadowOf(list);
		// receiveResult matches the request with Intent.filterEquals, which ignores extras, so a
		// bare intent for the same component finds it.
		shadowOf(main).receiveResult(new Intent(main, MyWrongQuestionListUI.class), shadow.getResultCode(), shadow.getResultIntent());
	}

	private static View row(MyWrongQuestionListUI page, int i) {
		ListView list = (ListView) page.findViewById(R.id.wrong_question_listview);
		// Builds the row's view fresh from the adapter.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void bookListsProductsAndShowsTheChangesAfterDeletes() throws Exception {
		TestSupport.signIn(server);
		MyWrongQuestionFragment book = openBook();
		assertEquals("[办公软件入门, 大学英语四级题库]", names(book, 2).toString());

		// several through the delete bar
		MyWrongQuestionListUI exams = openProduct(book, 1);
		assertEquals("大学英语四级题库", Lessons.text(exams, R.id.title_name));
		// Before any delete, the second product lists four questions.
		assertEquals("共4道", Lessons.text(exams, R.id.title_total_num_text));
		// The title button opens the delete bar; select-all and delete then ask for confirmation,
		// which answerDialog accepts.
		exams.findViewById(R.id.title_btn_delete).performClick();
		exams.findViewById(R.id.btn_selected_all).performClick();
		exams.findViewById(R.id.btn_delete).performClick();
		Lessons.answerDialog(true);
		// After the delete, the total text changes to a different format, which is what the wait
		// looks for.
		TestSupport.waitFor(() -> Lessons.text(exams, R.id.title_total_num_text).equals("0 题"));
		// The selected exams' ids are sent joined by a comma.
		assertEquals("9002,9003", server.last(DELETE).get("examids"));
		assertEquals(0, ((ListView) exams.findViewById(R.id.wrong_question_listview)).getAdapter().getCount());
		back(exams);
		assertEquals("[办公软件入门]", names(book, 1).toString());

		// new wrong answers come in on the stand-in (a test's own call); pull to refresh shows them
		TrainingRoutes.resetWrongBook();
		SwipeRefreshLayout pull = (SwipeRefreshLayout) book.getView().findViewById(R.id.refreshLayout);
		// mListener is SwipeRefreshLayout's private listener field. It is read by reflection so
		// that onRefresh can be called directly, as a pull gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
		assertEquals("[办公软件入门, 大学英语四级题库]", names(book, 2).toString());

		// one by long press
		MyWrongQuestionListUI office = openProduct(book, 0);
		assertEquals("共1道", Lessons.text(office, R.id.title_total_num_text));
		// A long press on the only row shows a popup whose delete item removes that single exam.
		row(office, 0).performLongClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.dialog_delete_ll).performClick();
		TestSupport.waitFor(() -> Lessons.text(office, R.id.title_total_num_text).equals("0 题"));
		assertEquals("9001", server.last(DELETE).get("examids"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		back(office);
		assertEquals("[大学英语四级题库]", names(book, 1).toString());
	}

	/** Runs the screen's frames until its delete bar has slid in or out. */
	private static void slid(View bar, int visibility) throws InterruptedException {
		// Each poll advances the main looper 50 ms so the animation frames run. It stops once the
		// visibility matches and the bar's animation has ended.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return bar.getVisibility() == visibility && bar.getAnimation() != null && bar.getAnimation().hasEnded();
		});
	}

	@Test
	public void cancelTakesTheDeleteBarAway() throws Exception {
		TestSupport.signIn(server);
		MyWrongQuestionListUI exams = openProduct(openBook(), 1);
		View bar = exams.findViewById(R.id.layout_delete_confirm);
		exams.findViewById(R.id.title_btn_delete).performClick();
		slid(bar, View.VISIBLE);
		exams.findViewById(R.id.btn_cancel).performClick();
		// Cancel slides the bar out and leaves it GONE.
		slid(bar, View.GONE);
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void aWrongExamOpensItsWrongNote() throws Exception {
		TestSupport.signIn(server);
		MyWrongQuestionListUI exams = openProduct(openBook(), 1);
		row(exams, 0).performClick();
		Intent intent = shadowOf(exams).getNextStartedActivity();
		assertEquals(ViewDetailUI.class.getName(), intent.getComponent().getClassName());
		Knowledge k = (Knowledge) intent.getSerializableExtra("knowledeg_detail_obj");
		// The note URL carries the signed-in user u1 and the first row's exam id 9002.
		assertEquals(UrlHelper.getInstance().getKaoshiAddress() + "/errorNote/meeqs?uid=u1&id=9002&sheBei=ME&purp=tl", k.getUrl());
		// The note page is fetched so its text can be checked.
		String note = Lessons.get(k.getUrl());
		assertTrue(note, note.contains("错题：3道") && note.contains("What time does the train leave?"));
	}

	@Test
	public void aUserWithoutWrongAnswersSeesTheEmptyText() throws Exception {
		TestSupport.signIn(server);
		// The stored session is replaced with one for a new user who has no wrong answers, before
		// the book loads.
		PreferencesCommons.getInstance(RuntimeEnvironment.getApplication()).saveSid(server.openSession("u-new"));
		MyWrongQuestionFragment book = openBook();
		View empty = book.getView().findViewById(R.id.isempty_textview);
		TestSupport.waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, empty.getVisibility());
	}
}
