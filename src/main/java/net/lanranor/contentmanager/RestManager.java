package net.lanranor.contentmanager;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit.RestAdapter;
import retrofit.client.Request;
import retrofit.client.UrlConnectionClient;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit clients. Every base URL of the app passes through resolve(), so the system
 * property "appgrade.api.base" (for example "http://127.0.0.1:8080") points all of them at one
 * server, keeping each URL's path.
 */
public class RestManager {

    public static final String API_BASE_PROPERTY = "appgrade.api.base";

    /**
     * Returns a client for the service interface; callers cast it. The timeout, in seconds, is
     * used for both connecting and reading.
     */
    public static Object createClient(String endpoint, Class<?> service, int timeoutSeconds) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(resolve(endpoint))
                .setConverter(new GsonConverter(new Gson()))
                .setClient(new TimeoutClient(timeoutSeconds * 1000))
                .build();
        return restAdapter.create(service);
    }

    /**
     * Replaces scheme, host and port of the URL by the configured base when the property is set;
     * "https://api.example/api/v1_1" becomes "http://127.0.0.1:8080/api/v1_1". Without the
     * property, or for a URL without a scheme, the URL is returned as it is.
     */
    public static String resolve(String url) {
        String base = System.getProperty(API_BASE_PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + path;
    }

    private static class TimeoutClient extends UrlConnectionClient {
        private final int mTimeoutMillis;

        TimeoutClient(int timeoutMillis) {
            mTimeoutMillis = timeoutMillis;
        }

        @Override
        protected HttpURLConnection openConnection(Request request) throws IOException {
            HttpURLConnection connection = super.openConnection(request);
            connection.setConnectTimeout(mTimeoutMillis);
            connection.setReadTimeout(mTimeoutMillis);
            return connection;
        }
    }
}
