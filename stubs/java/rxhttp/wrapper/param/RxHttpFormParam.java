/*
 * Stand-in for RxHttp's generated RxHttpFormParam, not the real library: a POST whose fields are
 * sent form-encoded (UTF-8).
 */
package rxhttp.wrapper.param;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A form POST; fields keep the order they were added in.
 */
public class RxHttpFormParam extends RxHttp {
    private final Map<String, Object> fields = new LinkedHashMap<>();

    RxHttpFormParam(String url) {
        super(url);
    }

    /** Adds a form field; a null value is sent as an empty string. */
    public RxHttpFormParam add(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    /** Adds every entry as a form field. */
    public RxHttpFormParam addAll(Map<String, ?> map) {
        fields.putAll(map);
        return this;
    }

    @Override
    protected Request buildRequest() {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            Object value = field.getValue();
            body.add(field.getKey(), value == null ? "" : String.valueOf(value));
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }
}
