/*
 * Stand-in for RxHttp (rxhttp.wrapper.param.RxHttp, the class RxHttp's annotation processor
 * generates), not the real library. It sends the request with OkHttp on Schedulers.io() and parses
 * the JSON body with Gson. A url without a scheme is resolved against ApiConfig.getBaseUrl(), as the
 * generated class does with the app's default domain.
 */
package rxhttp.wrapper.param;

import com.jalvinor.zhang.calligraphy.common.ApiConfig;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.parse.SimpleParser;

/**
 * A request being built; asClass / asParser turn it into a cold Observable that runs the call.
 */
public abstract class RxHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** The full url of the request. */
    protected final String url;

    protected RxHttp(String url) {
        this.url = resolve(url);
    }

    /** POST, application/x-www-form-urlencoded. */
    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(url);
    }

    /** GET. */
    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url);
    }

    /** The OkHttp request to send. */
    protected abstract Request buildRequest();

    /** The JSON body parsed into the given class. */
    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<T>(type));
    }

    /** The response parsed by the given parser. */
    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.fromCallable(() -> {
            try (Response response = CLIENT.newCall(buildRequest()).execute()) {
                return parser.onParse(response);
            }
        }).subscribeOn(Schedulers.io());
    }

    private static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String base = ApiConfig.getBaseUrl();
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return url.startsWith("/") ? base + url : base + "/" + url;
    }
}
