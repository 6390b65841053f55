// Stand-in for the RTC SDK's HTTP result: the body the token service answered, and its error.
package jni.http;

public class HttpResult {
    private final Object object;
    private final String errorMsg;

    HttpResult(Object object, String errorMsg) {
        this.object = object;
        this.errorMsg = errorMsg;
    }

    public Object getObject() {
        return object;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "HttpResult{" + object + ", " + errorMsg + "}";
    }
}
