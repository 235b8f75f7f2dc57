/*
 * Shows a real-name form for a name and an ID-card number, prefilled and locked from the creation
 * arguments, and submits it through ApiClient.certify. newInstance stores the two values. bindView
 * reads them back into the fields before initViews builds the form, and a click on the commit
 * button runs validation and then the request. A successful response sets RESULT_OK as the
 * fragment result and calls pop(); a failed one shows the server's message.
 */
package com.quavizo.btgame.ui.fragment.kefu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavizo.btgame.R;
import com.quavizo.btgame.base.BaseFragment;
import com.quavizo.btgame.base.BasePresenter;
import com.quavizo.btgame.net.ApiClient;
import com.quavizo.btgame.net.DataCallback;
import com.quavizo.btgame.utils.ToastUtil;
import com.quavizo.btgame.model.BaseBean;

import java.lang.reflect.Type;

public class CertificationFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Values already on file, read from the arguments in bindView; a null or empty value means the
     * matching input stays editable.
     */
    String name;
    String id_card_number;

    private TextView mTvTips;
    private EditText mEditRealName;
    private EditText mEditIdCardNumber;
    private Button mBtnCommit;

    /**
     * Expected factory; bindView only fills name and id_card_number when arguments exist, so a
     * bare constructor gives an empty, fully editable form.
     */
    public static CertificationFragment newInstance(String name, String id_card_number) {
        CertificationFragment fragment = new CertificationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("id_card_number", id_card_number);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getBaseFragmentTag() {
        return null;
    }

    @Override
    public BasePresenter getPresenter() {
        return null;
    }

    @Override
    public void bindView(Bundle savedInstanceState) {
        if (getArguments() != null) {
            name = getArguments().getString("name");
            id_card_number = getArguments().getString("id_card_number");
        }

        setImmersiveStatusBar(true);
        initActionBackBarAndTitle("实名认证");

        // Must run after the arguments are read, because initViews decides from name and
        // id_card_number which inputs to lock.
        initViews();
    }

    private void initViews() {
        mTvTips = (TextView) findViewById(R.id.tv_tips);
        mEditRealName = (EditText) findViewById(R.id.edit_real_name);
        mEditIdCardNumber = (EditText) findViewById(R.id.edit_id_card_number);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);

        mBtnCommit.setOnClickListener(this);

        // Each value locks only its own input: with a name but no ID number, the name is fixed
        // while the ID field and the commit button stay usable.
        if (!TextUtils.isEmpty(name)){
            mEditRealName.setText(name);
            mEditRealName.setSelection(name.length());
            mEditRealName.setEnabled(false);
        }

        if (!TextUtils.isEmpty(id_card_number)){
            mEditIdCardNumber.setText(id_card_number);
            mEditIdCardNumber.setSelection(id_card_number.length());
            mEditIdCardNumber.setEnabled(false);
        }

        // Only when both values are known is there nothing left to submit, so the tip and the
        // commit button are hidden.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(id_card_number)){
            mTvTips.setVisibility(View.GONE);
            mBtnCommit.setVisibility(View.GONE);
        }

    }

    @Override
    public int getContentLayout() {
        return R.layout.fragment_certification;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_commit:
                // Input is trimmed, so a field holding only spaces counts as empty, and the
                // field's own hint is shown as the prompt.
                String realName = mEditRealName.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtil.show(mEditRealName.getHint());
                    return;
                }

                String idCardNumber = mEditIdCardNumber.getText().toString().trim();
                if (TextUtils.isEmpty(idCardNumber)) {
                    ToastUtil.show(mEditIdCardNumber.getHint());
                    return;
                }

                userCertification(realName, idCardNumber);

                break;
            default:
                break;
        }
    }

    private void userCertification(String realName, String idCardNumber) {
        ApiClient.getInstance().certify(this, realName, idCardNumber, new DataCallback() {
            @Override
            public void onData(String data) {

                // Parses only the status wrapper, since no payload type is needed; a null parse
                // result is dropped without any message.
                Type type = new TypeToken<BaseBean>() {
                }.getType();
                BaseBean baseBean = new Gson().fromJson(data, type);
                if (baseBean != null) {
                    if (baseBean.isStateOK()) {

                        ToastUtil.show("实名认证成功");
                        // Hands RESULT_OK with no bundle back to the fragment that started this
                        // one, before leaving.
                        setFragmentResult(RESULT_OK, null);
                        pop();

                    } else {
                        ToastUtil.show(baseBean.getMsg());
                    }
                }

            }
        });
    }

}
