package unnamed;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpUtils {

    /**
     * One shared client, so all posts reuse its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private HttpUtils() {
    }

    /**
     * Posts the body to the url and returns the response, whose body the caller closes.
     */
    public static Response post(String url, RequestBody body) throws IOException {
        // Blocks until answered, so call it off the main thread. An error status returns normally,
        // and only transport failures throw IOException.
        return CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute();
    }
}
