/*
 * Stands in for the QQ SDK's IUiListener (com.tencent.tauth), a QQ service that can't be had here.
 * Written from the app's implementations.
 */
package com.tencent.tauth;

/**
 * Told how a QQ share or sign-in ended.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
