/*
 * Stand-in for OkGo's StringCallback (com.lzy.okgo, not served): gets the body as text, on the
 * main thread. onSuccess for every HTTP answer (whatever its code), onError when no answer came
 * (code -1, the failure in message()).
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class StringCallback {
    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}
