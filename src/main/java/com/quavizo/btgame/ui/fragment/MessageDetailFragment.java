/*
 * Shows one message: the title from the arguments goes to the action bar and the text goes to a
 * single TextView, both set once in bindView.
 */
package com.quavizo.btgame.ui.fragment;

import android.os.Bundle;
import android.widget.TextView;

import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;

public class MessageDetailFragment extends BaseFragment {

    private TextView mTvTxt;

    /**
     * bindView reads getArguments() directly, so the fragment has to be created through this
     * method for the arguments to exist.
     */
    public static MessageDetailFragment newInstance(String title, String txt) {
        MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("txt", txt);
        messageDetailFragment.setArguments(bundle);
        return messageDetailFragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return "消息详情";
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        setImmersiveStatusBar(true);

        // Either value may be null if it was passed as null; it is handed to the title and the
        // TextView unchanged.
        String title = getArguments().getString("title");
        String txt = getArguments().getString("txt");

        initActionBackBarAndTitle(title);

        mTvTxt = (TextView) findViewById(R.id.tv_txt);
        mTvTxt.setText(txt);
    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_message_detail;
    }
}
