/*
 * Downloads one pass file over HTTP with Retrofit and OkHttp, writes the body to a given file and
 * reports the outcome through a callback. create parses the URL, and the constructor splits it
 * into the base URL Retrofit needs and the path and query to request. downloadFile builds a fresh
 * client, enqueues the request and returns at once. The downloaded flag is reset at each start and
 * set only after the file is written; its value is what the callback receives.
 */
package eu.norvitix.wallet.services;

import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Url;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/*Downloads a pass file from a remote URL.
 */
public final class PassDownloader {

    private boolean downloaded = false;

    private URL url;

    private String baseUrl;
    private String relativePath;

    private DownloadCallback callback;

    /**
     * Receives true only when the whole body was written. False covers HTTP errors, network
     * failures and read or write errors.
     */
    public interface DownloadCallback {

        void onDownloadComplete(boolean downloaded);
    }

    private interface PassApi {

        @Headers({
                "Accept: application/vnd.apple.pkpass",
                "User-Agent: Wallet/1.0"
        })

        @GET
        Call<ResponseBody> fetchPass(@Url String url);
    }

    private PassDownloader(URL url, DownloadCallback callback) {
        this.url = url;

        // Keeps scheme, host and port. getPort returns -1 when the URL names no port, and then no
        // colon is added; port 8443 adds :8443. A path /p/a with query x=1 becomes the relative
        // path /p/a?x=1.
        baseUrl = url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "");

        relativePath = url.getPath();

        if (url.getQuery() != null) {
            relativePath += "?" + url.getQuery();
        }

        this.callback = callback;
    }

    /**
     * Returns null for a malformed URL, so callers must check before calling downloadFile.
     */
    public static PassDownloader create(@Url String url, DownloadCallback callback) {
        try {
            return new PassDownloader(new URL(url), callback);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return null;
    }

    public void downloadFile(final File outputFile) {

        // A null file returns without any callback.
        if (outputFile == null) {
            return;
        }

        downloaded = false;

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

        Retrofit retrofit = new Retrofit
                .Builder()
                .baseUrl(baseUrl)
                .client(httpClient.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        PassApi passApi = retrofit.create(PassApi.class);

        Call<ResponseBody> call = passApi.fetchPass(relativePath);

        // These handlers run after downloadFile has returned. Each path through them calls the
        // callback once.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    DebugLog.logDebug(this, "onRespons", "server contacted and has file..");

                    ByteArrayInputStream inputStream = null;

                    try {
                        // The whole body is read into memory before anything is written.
                        inputStream = new ByteArrayInputStream(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onDownloadComplete(downloaded);
                        }
                        return;
                    }

                    try {
                        FileUtils.copyStreamToFile(inputStream, outputFile);
                    } catch (IOException e) {
                        e.printStackTrace();

                        if (callback != null) {
                            callback.onDownloadComplete(downloaded);
                        }
                        return;
                    }

                    downloaded = true;

                    DebugLog.logDebug(this, "onResponse", "file download was successful.");
                } else {

                    DebugLog.logDebug(this, "onResponse", "server contact failed");
                }

                if (callback != null) {
                    callback.onDownloadComplete(downloaded);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                DebugLog.logError(this, "onFailure", "error" + t.getMessage());

                if (callback != null) {
                    callback.onDownloadComplete(downloaded);
                }
            }
        });
    }
}
