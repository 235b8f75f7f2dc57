/*
 * Robolectric tests sign in through AppRunner, open the detail page of 龙城霸业 from the home list and
 * exercise its comments: writing one, the comment detail with its replies, and likes and replies
 * from the list. Replies arrive asynchronously, so each action is followed by runUntil on the text
 * it should produce before the asserts read the screen. Screen text is read as AppRunner.texts
 * lines of the form "id: text". The review result tests open CommentReviewResultFragment directly
 * with AppRunner.open instead of going through the detail page.
 */
package com.quavizo.btgame.detail;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.quavizo.btgame.AppRunner;
import com.quavizo.btgame.R;
import com.quavizo.btgame.ui.fragment.CommentDetailFragment;
import com.quavizo.btgame.ui.fragment.CommentReviewResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quavizo.btgame.AppRunner.dialogWith;
import static com.quavizo.btgame.AppRunner.findInClickable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Comments on a game's detail page: writing one, its detail with replies, likes, review result. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /**
     * Content of a comment already listed on the detail page of 龙城霸业; the helpers find its row by
     * this exact text.
     */
    private static final String DEMO_COMMENT = "开服活动很给力，推荐大家来玩。";

    @Test
    public void writtenCommentIsListedOnTheGamePage() throws Exception {
        FragmentActivity detail = signedInDetailPage("demo", "123456");
        AppRunner.click(detail, R.id.tv_game_detail_write_comment);
        assertEquals("WriteCommentsFragment", AppRunner.shownFragments(detail));
        assertEquals("龙城霸业", AppRunner.text(detail, R.id.tv_comment_game_name));

        AppRunner.type(detail, R.id.et_comment_content, "新版本很流畅");
        AppRunner.click(detail, R.id.tv_comment_release);
        // The comment list reloads after release, and waiting for the new content keeps the toast
        // and count asserts from running before the reply arrives.
        AppRunner.runUntil(() -> AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_comment_content: 新版本很流畅"));

        assertEquals("评论成功", AppRunner.toast());
        assertEquals("NewBTGameDetailFragment", AppRunner.shownFragments(detail));
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_comment_content: 新版本很流畅"));
        // The tab's comment count goes up once the new comment is listed.
        assertEquals("4", AppRunner.text(detail, R.id.tv_tab_comment_count));
    }

    @Test
    public void emptyCommentIsNotSent() throws Exception {
        FragmentActivity detail = signedInDetailPage("demo", "123456");
        AppRunner.click(detail, R.id.tv_game_detail_write_comment);
        // Content of spaces only counts as empty: the release is refused with a toast, and the
        // writing page stays shown.
        AppRunner.type(detail, R.id.et_comment_content, "   ");
        AppRunner.click(detail, R.id.tv_comment_release);

        assertEquals("请输入内容", AppRunner.toast());
        assertEquals("WriteCommentsFragment", AppRunner.shownFragments(detail));
    }

    @Test
    public void commentDetailShowsRepliesAndTakesOne() throws Exception {
        FragmentActivity detail = signedInDetailPage("demo", "123456");
        // Clicking the comment's text opens its detail; waiting for any tv_item_subtitle line
        // waits until the reply list has loaded.
        findInClickable(detail.getWindow().getDecorView(), DEMO_COMMENT).performClick();
        AppRunner.runUntil(() -> AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_item_subtitle: "));
        assertEquals("CommentDetailFragment", AppRunner.shownFragments(detail));
        assertEquals("全部回复（1）", AppRunner.text(detail, R.id.tv_reply_count));
        String screen = AppRunner.texts(detail.getWindow().getDecorView());
        assertTrue(screen, screen.contains("tv_item_subtitle: 一起玩啊，我在双线3服"));

        AppRunner.type(detail, R.id.et_reply, "同服同服");
        AppRunner.click(detail, R.id.tv_reply_send);
        // The count text is polled because the reply list reloads after the send.
        AppRunner.runUntil(() -> "全部回复（2）".equals(AppRunner.text(detail, R.id.tv_reply_count)));

        assertEquals("回复成功", AppRunner.toast());
        assertEquals("全部回复（2）", AppRunner.text(detail, R.id.tv_reply_count));
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_item_subtitle: 同服同服"));
    }

    @Test
    public void likeOnTheCommentDetailTogglesTheCount() throws Exception {
        FragmentActivity detail = signedInDetailPage("demo", "123456");
        findInClickable(detail.getWindow().getDecorView(), DEMO_COMMENT).performClick();
        // The short settle lets the fragment transaction run, so CommentDetailFragment has a view
        // before it is looked up. The like count arrives later, hence the wait for 赞 2.
        AppRunner.settle(100);
        TextView like = (TextView) fragmentView(detail, CommentDetailFragment.class).findViewById(R.id.tv_comment_like);
        AppRunner.runUntil(() -> "赞 2".equals(like.getText().toString()));
        assertEquals("赞 2", like.getText().toString());

        // Each click flips this user's like: 2 goes to 3, and the next click takes it back to 2.
        like.performClick();
        AppRunner.runUntil(() -> "赞 3".equals(like.getText().toString()));
        assertEquals("赞 3", like.getText().toString());

        // a second like takes it back
        like.performClick();
        AppRunner.runUntil(() -> "赞 2".equals(like.getText().toString()));
        assertEquals("赞 2", like.getText().toString());
    }

    @Test
    public void likeAndReplyFromTheCommentList() throws Exception {
        FragmentActivity detail = signedInDetailPage("demo", "123456");
        // The row is looked up again before each read because the list may rebind its rows after a
        // like, leaving an earlier row view stale.
        View row = commentRow(detail, DEMO_COMMENT);
        row.findViewById(R.id.tv_comment_like).performClick();
        AppRunner.runUntil(() -> "赞 3".equals(((TextView) commentRow(detail, DEMO_COMMENT).findViewById(R.id.tv_comment_like)).getText().toString()));
        assertEquals("赞 3", ((TextView) commentRow(detail, DEMO_COMMENT).findViewById(R.id.tv_comment_like)).getText().toString());

        commentRow(detail, DEMO_COMMENT).findViewById(R.id.tv_comment_reply).performClick();
        AppRunner.settle(300);
        // The reply button opens a dialog, found by its et_comment field, rather than a new page.
        Dialog edit = dialogWith(R.id.et_comment);
        ((TextView) edit.findViewById(R.id.et_comment)).setText("我也在双线3服");
        edit.findViewById(R.id.tv_comment_release).performClick();
        AppRunner.runUntil(() -> "回复成功".equals(AppRunner.toast()));
        assertEquals("回复成功", AppRunner.toast());

        // the reply is kept: the comment's detail lists it
        commentRow(detail, DEMO_COMMENT).findViewById(R.id.tv_comment_content).performClick();
        AppRunner.runUntil(() -> AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_item_subtitle: 我也在双线3服"));
        assertTrue(AppRunner.texts(detail.getWindow().getDecorView()).contains("tv_item_subtitle: 我也在双线3服"));
    }

    @Test
    public void reviewResultOfOwnComment() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        // newInstance gets (2, 1) here and (1, 1) in the next test. With demo signed in, the first
        // shows a passed review of a comment on 龙城霸业 and the second is refused.
        FragmentActivity page = AppRunner.open(main, CommentReviewResultFragment.newInstance(2, 1));
        AppRunner.runUntil(() -> "龙城霸业".equals(AppRunner.text(page, R.id.tv_game_name)));

        assertEquals("龙城霸业", AppRunner.text(page, R.id.tv_game_name));
        assertEquals("通过", AppRunner.text(page, R.id.tv_review_result));
        assertEquals("查看游戏", AppRunner.text(page, R.id.tv_action));

        // "查看游戏" leads to the game's page
        AppRunner.click(page, R.id.tv_action);
        FragmentActivity game = (FragmentActivity) AppRunner.startNext();
        assertEquals("NewBTGameDetailFragment", AppRunner.shownFragments(game));
    }

    @Test
    public void reviewResultOfSomeoneElsesCommentIsRefused() throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, "demo", "123456");
        FragmentActivity page = AppRunner.open(main, CommentReviewResultFragment.newInstance(1, 1));
        // Only the toast signals the refusal, so the wait is for any toast, and the game name then
        // stays empty.
        AppRunner.runUntil(() -> AppRunner.toast() != null);

        assertEquals("评论不存在", AppRunner.toast());
        assertEquals("", AppRunner.text(page, R.id.tv_game_name));
    }

    private static FragmentActivity signedInDetailPage(String user, String password) throws Exception {
        Activity main = AppRunner.startApp();
        AppRunner.signIn(main, user, password);
        // The game name text sits inside its list row. Climbing parents until one has click
        // listeners reaches the clickable row, so the name must lie under a view with a listener.
        View row = findInClickable(main.getWindow().getDecorView(), "龙城霸业");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The row's click starts the detail activity. Waiting for DEMO_COMMENT makes sure the
        // comment list is loaded before any test acts on it.
        FragmentActivity detail = (FragmentActivity) AppRunner.startNext();
        AppRunner.runUntil(() -> findInClickable(detail.getWindow().getDecorView(), DEMO_COMMENT) != null);
        return detail;
    }

    /** The view of the page's fragment of that class. */
    private static View fragmentView(FragmentActivity page, Class<?> type) {
        // The first fragment of the class wins, and its view can be null if it has not been
        // created yet.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The comment row (ll_comment) of the page's comment list showing {@code content}. */
    private static View commentRow(Activity page, String content) {
        // Climbs from the text view holding content to its ll_comment ancestor. If no view holds
        // the text, the null from findInClickable fails the instanceof test and the loop ends at
        // once. The climb also stops at the root, whose parent is not a View, so both cases end in
        // the AssertionError.
        for (Object v = findInClickable(page.getWindow().getDecorView(), content); v instanceof View; v = ((View) v).getParent()) {
            if (((View) v).getId() == R.id.ll_comment) {
                return (View) v;
            }
        }
        throw new AssertionError("no comment " + content);
    }
}
