/*
 * Stand-in for RxHttp's rxhttp.wrapper.parse.SimpleParser, not the real library: parses a
 * successful response's JSON body with Gson into the type given, or into the type argument of an
 * anonymous subclass (object : SimpleParser<Model>() {}).
 */
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * JSON body -> T with Gson; a non-2xx status or an empty body is an IOException.
 */
public class SimpleParser<T> implements Parser<T> {
    private static final Gson GSON = new Gson();

    private final Type type;

    /** For anonymous subclasses: T is read from the subclass's type argument. */
    protected SimpleParser() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public SimpleParser(Type type) {
        this.type = type;
    }

    @Override
    public T onParse(Response response) throws IOException {
        if (!response.isSuccessful()) {
            throw new IOException("HTTP " + response.code() + " " + response.request().url());
        }
        ResponseBody body = response.body();
        T value = body == null ? null : GSON.fromJson(body.string(), type);
        if (value == null) {
            throw new IOException("empty response " + response.request().url());
        }
        return value;
    }
}
