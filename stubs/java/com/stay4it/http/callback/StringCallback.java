// Stand-in for the com.stay4it.http request library (not served by any registry): hands the
// reply body to onSuccess as it came (no decoding).
package com.stay4it.http.callback;

public abstract class StringCallback extends AbstractCallback<String> {

    @Override
    protected String bindData(String body) {
        return body;
    }
}
