/*
 * Robolectric tests that drive three feedback flows through the app's own screens: the
 * customer-service feedback form, the app opinion form and the FAQ list. Each test starts the app
 * fresh, usually signs in as the demo account, and reaches the form through the private open
 * helpers. It then fills fields one at a time and reads toasts and view text. Both forms check
 * their fields in a fixed order, so every submit expects the message for the first field still
 * missing or too short. The demo account shows one adopted feedback, and the tests check that this
 * count stays at one after a new submission.
 */
package com.quavizo.btgame.service;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.fragment.FAQFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.quavizo.btgame.AppRunner.latestDialog;
import static com.quavizo.btgame.AppRunner.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Feedback to the service (问题反馈 from the customer-service center), the app opinion form of the
 * main menu (建议与反馈) and the FAQ list.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Long enough to pass the 15-character minimum on both forms, so the feedback test and the
     * opinion test share it.
     */
    private static final String DETAILED = "希望游戏详情页能显示更多的开服信息和礼包";

    /** Opens 问题反馈: main menu, 客服中心, 人工客服, 问题反馈. */
    private static FragmentActivity openFeedback(Activity main) {
        // The shortcut lands on the help center, so the customer-service row must be tapped before
        // the feedback button exists.
        FragmentActivity kefu = AppRunner.openShortcut(main, "客服中心");
        AppRunner.click(kefu, R.id.ll_kefu_center);
        AppRunner.settle(500);
        // The button is looked up in the view that top(kefu) returns, the same lookup that
        // submitFeedback uses later.
        top(kefu).findViewById(R.id.btn_feedback).performClick();
        AppRunner.settle(500);
        return kefu;
    }

    /** Picks the feedback type at {@code index} in the type dialog. */
    private static void chooseType(FragmentActivity feedback, int index) {
        AppRunner.click(feedback, R.id.tv_feedback_theme);
        // The type picker is an AlertDialog list, found as the latest dialog because the click
        // above just opened it.
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Passing the row view, its position and its id runs the dialog's item listener as a real
        // tap would; index 2 is the type the first test checks as 功能建议.
        types.performItemClick(types.getChildAt(index), index, types.getItemIdAtPosition(index));
        AppRunner.settle(200);
    }

    /**
     * The send button reuses the btn_feedback id, so it is searched in the view that top(feedback)
     * returns once the form is shown.
     */
    private static void submitFeedback(FragmentActivity feedback) {
        AppRunner.click(top(feedback), R.id.btn_feedback);
    }

    /** Opens 建议与反馈 from the main menu. */
    private static FragmentActivity openAppOpinion(Activity main) {
        AppRunner.click(main, R.id.iv_center_button);
        // The centre button opens a menu dialog, and its app-opinion row starts a new activity,
        // which startNext hands back.
        AppRunner.click(latestDialog(), R.id.fl_app_opinion);
        FragmentActivity opinion = (FragmentActivity) AppRunner.startNext();
        AppRunner.settle(500);
        return opinion;
    }

    /**
     * Sends a complete 功能建议 feedback, then checks the toast, the return to the customer-service
     * center and that the adopted count on the opinion page is unchanged.
     */
    @Test
    public void sentFeedbackIsNotCountedAsAdopted() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity feedback = openFeedback(main);

        chooseType(feedback, 2);
        assertEquals("功能建议", AppRunner.text(feedback, R.id.tv_feedback_theme));
        AppRunner.type(feedback, R.id.et_feedback, DETAILED);
        AppRunner.type(feedback, R.id.et_user_qq_number, "123456789");
        submitFeedback(feedback);
        AppRunner.settle(500);

        assertEquals("您的反馈已提交", AppRunner.toast());
        // A successful send closes the form, leaving the customer-service center as the only shown
        // fragment.
        assertEquals("KefuCenterFragment", AppRunner.shownFragments(feedback));
        // the opinion page counts the user's adopted feedback of its two types (功能建议 among
        // them): demo's one adopted before, not the new one
        FragmentActivity opinion = openAppOpinion(main);
        assertEquals("已有 1 条反馈被采纳", AppRunner.text(opinion, R.id.tv_feedback));
    }

    /**
     * Submits after filling each field in turn: type first, then text, then length, then QQ
     * number, each failure naming only the first gap.
     */
    @Test
    public void feedbackChecksEachFieldInTurn() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity feedback = openFeedback(main);

        submitFeedback(feedback);
        assertEquals("请选择反馈类型", AppRunner.toast());
        chooseType(feedback, 0);
        submitFeedback(feedback);
        assertEquals("请输入您要反馈的问题", AppRunner.toast());
        // 14 characters once trimmed
        AppRunner.type(feedback, R.id.et_feedback, "  充值后过了十分钟还没有到账啊  ");
        // The padded string is longer than 15 characters, yet it is rejected, so spaces at either
        // end do not count towards the minimum.
        submitFeedback(feedback);
        assertEquals("请详细描述您的问题，至少15字", AppRunner.toast());
        // Exactly 15 characters with no padding: the minimum itself passes, so the next failure is
        // the missing QQ number.
        AppRunner.type(feedback, R.id.et_feedback, "充值后过了十分钟都还没有到账啊");
        submitFeedback(feedback);
        assertEquals("请输入您的QQ号码", AppRunner.toast());
        // A validation failure keeps the form open.
        assertEquals("FeedbackFragment", AppRunner.shownFragments(feedback));

        // nothing was sent
        FragmentActivity opinion = openAppOpinion(main);
        assertEquals("已有 1 条反馈被采纳", AppRunner.text(opinion, R.id.tv_feedback));
    }

    /**
     * On the opinion form the QQ row appears only for the second radio type, and only then is the
     * QQ number required.
     */
    @Test
    public void appOpinionAsksForContactOnlyForProblems() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity opinion = openAppOpinion(main);
        // The row is kept so that its visibility can be checked after each type change and after
        // the form resets.
        View qqRow = opinion.findViewById(R.id.ll_input_qq);

        AppRunner.click(opinion, R.id.tv_submit);
        assertEquals("请选择反馈类型哦~", AppRunner.toast());
        AppRunner.click(opinion, R.id.rb_1);
        assertFalse(qqRow.isShown());
        // Three characters with spaces around them stay under the 15-character minimum.
        AppRunner.type(opinion, R.id.et_app_opinion, "   太短了   ");
        AppRunner.click(opinion, R.id.tv_submit);
        assertEquals("亲，能否说的再详细一点呢~（≥15字）", AppRunner.toast());

        // Switching to the second type shows the QQ row, and a long enough text now fails only on
        // the missing QQ number.
        AppRunner.click(opinion, R.id.rb_2);
        assertTrue(qqRow.isShown());
        AppRunner.type(opinion, R.id.et_app_opinion, DETAILED);
        AppRunner.click(opinion, R.id.tv_submit);
        assertEquals("请输入您的QQ号", AppRunner.toast());
        // tv_input_qq is the QQ input inside the row that has just appeared.
        AppRunner.type(opinion, R.id.tv_input_qq, "123456789");
        AppRunner.click(opinion, R.id.tv_submit);
        AppRunner.settle(500);

        assertEquals("提交成功，感谢您的宝贵建议~", AppRunner.toast());
        // After success the form resets: the text is cleared, no type is checked and the QQ row is
        // hidden again.
        assertEquals("", AppRunner.text(opinion, R.id.et_app_opinion));
        assertFalse(((RadioButton) opinion.findViewById(R.id.rb_2)).isChecked());
        assertFalse(qqRow.isShown());
        // The new opinion is not counted, so the adopted count stays at one.
        assertEquals("已有 1 条反馈被采纳", AppRunner.text(opinion, R.id.tv_feedback));
    }

    /**
     * Needs no sign-in: the questions come from the server, their answers stay folded until a
     * question row is tapped, and a second tap folds them again.
     */
    @Test
    public void faqShowsTheServersQuestionsAndFolds() throws Exception {
        Activity main = AppRunner.startApp();
        FragmentActivity faq = AppRunner.open(main, new FAQFragment());
        AppRunner.settle(500);

        // The checks below look for "id: text" entries in the string that texts builds from the
        // whole window.
        String screen = AppRunner.texts(faq.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_question: 如何领取礼包？"));
        assertTrue(screen, screen.contains("tv_question: 如何申请返利？"));
        // No tv_answer entry appears, so every answer starts folded.
        assertFalse(screen, screen.contains("tv_answer"));

        // The first child of the list holds the first question, 如何领取礼包？, whose answer is checked
        // below.
        View first = ((android.view.ViewGroup) faq.findViewById(R.id.recyclerView)).getChildAt(0);
        AppRunner.click(first, R.id.ll_question);
        TextView answer = first.findViewById(R.id.tv_answer);
        assertTrue(answer.isShown());
        assertEquals("进入游戏详情页的礼包栏，点击领取即可，领取前需绑定手机号。", answer.getText().toString());
        AppRunner.click(first, R.id.ll_question);
        assertFalse(answer.isShown());

        // feedback needs an account: the login screen comes first
        AppRunner.click(faq, R.id.tv_feedback);
        // Without a session the feedback link starts a new activity showing the login screen.
        assertEquals("LoginFragment", AppRunner.shownFragments((FragmentActivity) AppRunner.startNext()));
    }
}
