/*
 * Robolectric tests for a game's question page, reached from the 龙城霸业 detail page's ask button:
 * asking, refusing an empty question, and answering once. questionsOf starts the app, signs in,
 * opens the page and waits until the question list has rows, so each test starts from a filled
 * GameQuestionAnswerFragment. openQuestion then opens one question in the same activity and waits
 * for its answers. Checks read the list or window through AppRunner's texts dump and the last
 * toast.
 */
package com.quavizo.btgame.detail;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavizo.btgame.AppRunner.clickableOf;
import static com.quavizo.btgame.AppRunner.dialogWith;
import static com.quavizo.btgame.AppRunner.findInClickable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Questions about a game, reached from its detail page: asking one, answering one. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @Test
    public void askedQuestionIsListed() throws Exception {
        FragmentActivity page = questionsOf("demo", "123456");
        // Only the list is dumped, not the window, so a match cannot come from et_question, which
        // holds the same text before it is sent.
        String list = AppRunner.texts(page.findViewById(R.id.ll_question_list));
        assertTrue(list, list.contains("tv_item_title: 新手怎么快速升级？"));

        AppRunner.type(page, R.id.et_question, "可以转区吗？");
        AppRunner.click(page, R.id.tv_ask_question);
        // The wait is on the list, so the new row exists before the toast and the cleared input
        // are checked.
        AppRunner.runUntil(() -> AppRunner.texts(page.findViewById(R.id.ll_question_list)).contains("可以转区吗？"));

        assertEquals("提问成功", AppRunner.toast());
        assertTrue(AppRunner.texts(page.findViewById(R.id.ll_question_list)).contains("tv_item_title: 可以转区吗？"));
        assertEquals("", AppRunner.text(page, R.id.et_question));
    }

    @Test
    public void emptyQuestionIsNotSent() throws Exception {
        FragmentActivity page = questionsOf("demo", "123456");
        // The row count is taken before the click, so any row added by the empty send fails the
        // count check.
        int rows = ((ViewGroup) page.findViewById(R.id.ll_question_list)).getChildCount();
        AppRunner.click(page, R.id.tv_ask_question);

        assertEquals("向玩过的人提问", AppRunner.toast());
        assertEquals(rows, ((ViewGroup) page.findViewById(R.id.ll_question_list)).getChildCount());
    }

    @Test
    public void answerIsAddedToTheQuestion() throws Exception {
        // A different account from the asking tests answers; before answering, the hint must
        // invite an answer.
        FragmentActivity page = questionsOf("xiaoming", "abc123");
        openQuestion(page, "VIP怎么领取？");
        assertEquals("这游戏我玩过，我来说说", AppRunner.text(page, R.id.tv_answer_hint));

        AppRunner.click(page, R.id.fl_answer_action);
        // The answer goes straight into the dialog's et_answer_commit with setText and is sent
        // with tv_btn_confirm.
        Dialog dialog = dialogWith(R.id.et_answer_commit);
        ((TextView) dialog.findViewById(R.id.et_answer_commit)).setText("充值满额后在VIP页面领取");
        dialog.findViewById(R.id.tv_btn_confirm).performClick();
        AppRunner.runUntil(() -> AppRunner.texts(page.getWindow().getDecorView()).contains("tv_game_user_answer: 充值满额后在VIP页面领取"));

        assertEquals("回答成功，感谢您的热心快肠！", AppRunner.toast());
        assertTrue(AppRunner.texts(page.getWindow().getDecorView()).contains("tv_game_user_answer: 充值满额后在VIP页面领取"));
        // answered once: no second answer
        assertEquals("你已经回答过了，再去帮帮其他人吧！", AppRunner.text(page, R.id.tv_answer_hint));
        // The answer action is disabled after one answer, so a second answer cannot be started
        // from the page.
        assertFalse(page.findViewById(R.id.fl_answer_action).isEnabled());
    }

    /** Signs in, opens 龙城霸业 from the home list and its questions from the 提问 button. */
    private static FragmentActivity questionsOf(String user, String password) throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, user, password);
        // clickableOf climbs from the 龙城霸业 label to the view handling the row's click.
        clickableOf(findInClickable(main.getWindow().getDecorView(), "龙城霸业")).performClick();
        FragmentActivity detail = (FragmentActivity) AppRunner.startNext();
        AppRunner.runUntil(() -> "龙城霸业".equals(AppRunner.text(detail, R.id.tv_game_name)));
        AppRunner.click(detail, R.id.tv_ask_questions);
        // Returns only once the list has at least one row, so callers can count or search rows at
        // once.
        AppRunner.runUntil(() -> ((ViewGroup) detail.findViewById(R.id.ll_question_list)).getChildCount() > 0);
        assertEquals("GameQuestionAnswerFragment", AppRunner.shownFragments(detail));
        return detail;
    }

    private static void openQuestion(FragmentActivity page, String question) {
        clickableOf(findInClickable(page.findViewById(R.id.ll_question_list), question)).performClick();
        // Waits for any tv_game_user_answer entry, so openQuestion only returns for a question
        // that already shows an answer.
        AppRunner.runUntil(() -> AppRunner.texts(page.getWindow().getDecorView()).contains("tv_game_user_answer: "));
        assertEquals("QuestionAnswerInfoFragment", AppRunner.shownFragments(page));
    }
}
