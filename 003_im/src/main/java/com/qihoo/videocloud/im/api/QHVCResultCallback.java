/*
 * Async result contract: onSuccess receives the typed result and onError receives an integer code.
 */
package com.qihoo.videocloud.im.api;

public interface QHVCResultCallback<T> {

    void onSuccess(T result);

    //错误码定义见QHVCIMConstant
    void onError(int errorCode);
}
