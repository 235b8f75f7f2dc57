/*
 * Stands in for the QQ SDK's UiError (com.tencent.tauth), a QQ service that can't be had here.
 * Written from the fields the app reads.
 */
package com.tencent.tauth;

/**
 * Why a QQ call failed.
 */
public class UiError {

    public final int errorCode;
    public final String errorMessage;
    public final String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
