// Stand-in for the Netease IM SDK's RequestCallback: success, failure code or exception of a call.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
