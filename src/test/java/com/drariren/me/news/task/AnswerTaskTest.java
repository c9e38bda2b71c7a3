/*
 * Covers two quiz tasks opened from the task list. Task 105 is a reading task with a quiz popup
 * and a like button; task 102 is a red packet quiz. Answers are picked by their option text. A
 * right answer adds the task's price to the money balance and sets result code 100, while a wrong
 * one pays nothing. Either way the task is locked afterwards. PHONE takes the paid path;
 * 13900139000, whose balance is zero after a wrong answer, takes the refusals.
 */
package com.drariren.me.news.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drariren.me.news.AppTest;
import com.drariren.me.news.R;
import com.drariren.me.news.activity.AnswerMissionDetailActivity;
import com.drariren.me.news.activity.AnswerRedActivity;
import com.drariren.me.news.stub.Account;
import com.drariren.me.news.stub.Backend;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

public class AnswerTaskTest extends AppTest {

	/**
	 * This is read again after each submit, so it returns whichever popup is newest: the quiz
	 * first, then the result tip.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Checks the option of that name among the radio buttons of the group. */
	static void choose(ViewGroup group, String option) {
		// Every child of the group must be a RadioButton. An option that is not there fails the
		// test rather than submitting nothing.
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton b = (RadioButton) group.getChildAt(i);
			if (b.getText().toString().equals(option)) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no option " + option);
	}

	/** Opens the quiz popup of the reading task, picks one option per question, submits. */
	static void answer(Activity detail, String... options) {
		click(detail, R.id.answer_award);
		View quiz = popup().getContentView();
		ListView questions = (ListView) quiz.findViewById(R.id.answer_list);
		for (int i = 0; i < options.length; i++) {
			// Rows are built from the adapter with a null convert view, rather than taken from the
			// list's laid-out children.
			View row = questions.getAdapter().getView(i, null, questions);
			choose((ViewGroup) row.findViewById(R.id.answer_group), options[i]);
		}
		// answer_tv inside the popup is the submit. settle() follows so the toast or the request
		// has started before the caller checks.
		quiz.findViewById(R.id.answer_tv).performClick();
		settle();
	}

	@Test
	public void readingTaskPaysARightAnswerAndTakesALike() {
		Account a = loggedIn(PHONE);
		BigDecimal before = ShareTaskTest.money(a);
		Activity detail = TaskListTest.openTask(105);
		assertTrue(detail instanceof AnswerMissionDetailActivity);
		// A like count of 3 shows the detail has loaded before anything is tapped.
		waitFor("detail", () -> text(detail, R.id.good_num_tv).equals("3"));
		assertEquals(Backend.url() + "ads/preview/105.html",
				shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());

		answer(detail, "柠檬", "500毫升");
		waitFor("result", () -> text(detail, R.id.answer_award).startsWith("回答正确"));
		// Both the button and the popup tip show the 0.60 reward. BigDecimal equals also compares
		// scale, so the balance must grow by exactly 0.60 with two places.
		assertEquals("回答正确 获得￥0.60", text(detail, R.id.answer_award));
		assertEquals("恭喜,回答正确，获得0.60元", ((TextView) popup().getContentView().findViewById(R.id.tip_tv)).getText().toString());
		assertEquals(before.add(new BigDecimal("0.60")), ShareTaskTest.money(a));
		// A right answer sets result code 100 on the detail screen.
		assertEquals(100, shadowOf(detail).getResultCode());

		click(detail, R.id.good_img);
		waitFor("like", () -> text(detail, R.id.good_num_tv).equals("4"));
		assertEquals("点赞成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void readingTaskAllowsOneTryAndOneLike() {
		Account a = loggedIn("13900139000");
		Activity detail = TaskListTest.openTask(105);
		waitFor("detail", () -> text(detail, R.id.good_num_tv).equals("3"));

		// one question left open is caught on the phone
		answer(detail, "柠檬");
		// Fewer answers than questions are refused with 未答完..., and the full attempt after that
		// still counts as the one try.
		assertEquals("未答完...", ShadowToast.getTextOfLatestToast());

		answer(detail, "柠檬", "330毫升");
		waitFor("result", () -> text(detail, R.id.answer_award).startsWith("回答错误"));
		assertEquals("啊哦，回答错误!", ((TextView) popup().getContentView().findViewById(R.id.tip_tv_01)).getText().toString());
		// BigDecimal.ZERO has scale 0, so the balance must come back with no fraction digits.
		assertEquals(BigDecimal.ZERO, ShareTaskTest.money(a));

		click(detail, R.id.good_img);
		waitFor("like", () -> text(detail, R.id.good_num_tv).equals("4"));
		// A second like on the same task is refused with 您已经点过赞了.
		click(detail, R.id.good_img);
		waitFor("second like refused", () -> "您已经点过赞了".equals(ShadowToast.getTextOfLatestToast()));

		// Reopening the task shows 已答过 on a disabled button, so no second try is possible.
		Activity again = TaskListTest.openTask(105);
		waitFor("done", () -> text(again, R.id.answer_award).equals("已答过"));
		assertFalse(again.findViewById(R.id.answer_award).isEnabled());
	}

	@Test
	public void redPacketQuizPaysARightAnswer() {
		Account a = loggedIn(PHONE);
		BigDecimal before = ShareTaskTest.money(a);
		Activity quiz = TaskListTest.openTask(102);
		assertTrue(quiz instanceof AnswerRedActivity);
		waitFor("question", () -> text(quiz, R.id.quetion_title).equals("本品牌创立于哪一年？"));
		assertEquals("单价：0.30元", text(quiz, R.id.price));
		assertEquals("brand_demo", text(quiz, R.id.weixin_num));
		assertEquals("回复“答题”", text(quiz, R.id.huida_tv));

		// Here the option group sits on the screen itself, not in a popup.
		choose((ViewGroup) quiz.findViewById(R.id.anwser_list), "2008年");
		click(quiz, R.id.answer_tv);
		waitFor("result", () -> text(quiz, R.id.answer_tv).startsWith("获得"));
		assertEquals("获得：0.3元", text(quiz, R.id.answer_tv));
		assertEquals("回答正确", ShadowToast.getTextOfLatestToast());
		assertEquals(before.add(new BigDecimal("0.30")), ShareTaskTest.money(a));
		// The same result code 100 is used as for the reading task.
		assertEquals(100, shadowOf(quiz).getResultCode());
	}

	@Test
	public void redPacketQuizNeedsAChoiceAndAllowsOneTry() {
		Account a = loggedIn("13900139000");
		Activity quiz = TaskListTest.openTask(102);
		waitFor("question", () -> text(quiz, R.id.quetion_title).length() > 0);

		// Submitting with nothing chosen shows only a toast.
		click(quiz, R.id.answer_tv);
		assertEquals("亲，您还没有选择答案哦...", ShadowToast.getTextOfLatestToast());

		choose((ViewGroup) quiz.findViewById(R.id.anwser_list), "1998年");
		click(quiz, R.id.answer_tv);
		waitFor("result", () -> "回答错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("啊哦，回答错误!", ((TextView) popup().getContentView().findViewById(R.id.tip_tv_01)).getText().toString());
		assertEquals(BigDecimal.ZERO, ShareTaskTest.money(a));

		// back on the quiz: answered, locked, the choice shown
		Activity again = TaskListTest.openTask(102);
		// After a wrong answer the locked quiz shows 0.00元. Child 0 being checked means that
		// 1998年, the choice made above, is the first option.
		waitFor("answered", () -> text(again, R.id.answer_tv).equals("获得：0.00元"));
		ViewGroup options = (ViewGroup) again.findViewById(R.id.anwser_list);
		assertTrue(((RadioButton) options.getChildAt(0)).isChecked());
	}
}
