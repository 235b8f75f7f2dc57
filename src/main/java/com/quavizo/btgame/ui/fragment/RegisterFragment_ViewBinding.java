/*
 * Connects views in an inflated layout to RegisterFragment. The constructor finds the three
 * show-password boxes and the agreement text, routes their checked changes to onCheckedChanged and
 * clicks to agreement, and keeps each view so unbind can detach it. unbind removes every listener,
 * drops the view references and clears target, so a second call throws IllegalStateException.
 */
package com.quavizo.btgame.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quavizo.btgame.R;

public class RegisterFragment_ViewBinding<T extends RegisterFragment> implements Unbinder {
    protected T target;

    private View cbPasswordVisible;
    private View cbPasswordVisibleConfirm;
    private View cbPasswordVisiblePhone;
    private View tvUserAgreement;

    @UiThread
    public RegisterFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredView fails when the id is missing from source; the quoted text names the
        // method that needed the view, for that error message.
        cbPasswordVisible = Utils.findRequiredView(source, R.id.cb_password_visible, "method 'onCheckedChanged'");
        ((CompoundButton) cbPasswordVisible).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.onCheckedChanged(button, checked);
            }
        });
        cbPasswordVisibleConfirm = Utils.findRequiredView(source, R.id.cb_password_visible_confirm, "method 'onCheckedChanged'");
        ((CompoundButton) cbPasswordVisibleConfirm).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.onCheckedChanged(button, checked);
            }
        });
        cbPasswordVisiblePhone = Utils.findRequiredView(source, R.id.cb_password_visible_phone, "method 'onCheckedChanged'");
        ((CompoundButton) cbPasswordVisiblePhone).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                target.onCheckedChanged(button, checked);
            }
        });
        tvUserAgreement = Utils.findRequiredView(source, R.id.tv_user_agreement, "method 'agreement'");
        // DebouncingOnClickListener ignores a click that comes right after one already handled, so
        // a quick double tap does not start the agreement screen twice.
        tvUserAgreement.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.agreement();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, and the listeners were already detached.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        ((CompoundButton) cbPasswordVisible).setOnCheckedChangeListener(null);
        cbPasswordVisible = null;
        ((CompoundButton) cbPasswordVisibleConfirm).setOnCheckedChangeListener(null);
        cbPasswordVisibleConfirm = null;
        ((CompoundButton) cbPasswordVisiblePhone).setOnCheckedChangeListener(null);
        cbPasswordVisiblePhone = null;
        tvUserAgreement.setOnClickListener(null);
        tvUserAgreement = null;


        // Cleared last, so the check at the top of unbind treats these bindings as released.
        this.target = null;
    }
}
