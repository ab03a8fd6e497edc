/*
 * Stand-in for RxHttp's generated RxHttpNoBodyParam, not the real library: a GET of the url as given.
 */
package rxhttp.wrapper.param;

import okhttp3.Request;

/**
 * A GET request.
 */
public class RxHttpNoBodyParam extends RxHttp {
    RxHttpNoBodyParam(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() {
        return new Request.Builder().url(url).get().build();
    }
}
