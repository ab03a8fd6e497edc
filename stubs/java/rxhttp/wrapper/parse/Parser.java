/*
 * Stand-in for RxHttp's rxhttp.wrapper.parse.Parser, not the real library.
 */
package rxhttp.wrapper.parse;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns an HTTP response into a value.
 */
public interface Parser<T> {
    T onParse(Response response) throws IOException;
}
