// Stand-in for the Netease IM SDK's InvocationFuture: a call's outcome, given to its callback on the main looper.
package com.netease.nimlib.sdk;

public class InvocationFuture<T> {
    private final int code;
    private final T result;
    private final Throwable error;

    public InvocationFuture(int code, T result, Throwable error) {
        this.code = code;
        this.result = result;
        this.error = error;
    }

    /** Stand-in internal: 200 with a result, or the failure code. */
    public static <T> InvocationFuture<T> of(int code, T result) {
        return new InvocationFuture<>(code, result, null);
    }

    public void setCallback(RequestCallback<T> cb) {
        if (cb == null) return;
        NIMClient.post(() -> {
            if (error != null) cb.onException(error);
            else if (code == 200) cb.onSuccess(result);
            else cb.onFailed(code);
        });
    }
}
