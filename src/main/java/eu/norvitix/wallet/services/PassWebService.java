/*
 * Talks to a pass web service over HTTP through Retrofit: it downloads a pass, lists serial
 * numbers updated since a tag, and registers or unregisters this device for a pass. create parses
 * the service URL, and the constructor splits it into an origin (protocol, host and optional port)
 * and a trimmed path, which buildApi joins into the Retrofit base URL. Each request builds its own
 * OkHttp client with fixed timeouts and extra device headers, enqueues the call asynchronously and
 * routes the outcome to the PassWebServiceCallback given at creation. Requests that need a device
 * library id derive it as a SHA-1 hash of clientId plus the origin.
 */
package eu.norvitix.wallet.services;

import android.os.Build;

import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.Sha1Utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * PassWebService provides access to the pass web service, such as downloading
 * a pkpass file using an authentication token.
 *
 */
public final class PassWebService {

    private URL url;
    /**
     * Origin only, with no trailing slash, path, query or fragment; it also feeds the device
     * library id hash.
     */
    private String baseUrl;
    private String path;

    private String clientId;
    private String clientVersion;
    /**
     * May be null, in which case the result of every request is dropped.
     */
    private PassWebServiceCallback callback;

    /**
     * Paths are relative to the base URL from buildApi, so they resolve under the service path;
     * each method's path parameters fill the matching segments.
     */
    private interface PassWebServiceApi {
        @Headers({"Accept: application/vnd.apple.pkpass", "User-Agent: Wallet/1.0"})
        @GET("v1/passes/{passId}/{sn}")
        Call<ResponseBody> fetchPass(@Header("Authorization") String authenticationToken,
                               @Path("passId") String passId,
                               @Path("sn") String serialNumber);

        /**
         * queryTag is sent as passesUpdatedSince; parseSerialNumbersResponse returns the next such
         * tag in lastUpdated.
         */
        @GET("v1/devices/{deviceLibraryId}/registrations/{passId}")
        Call<ResponseBody> getSerialNumbers(@Path("deviceLibraryId") String deviceLibraryId,
                                      @Path("passId") String passId,
                                      @Query("passesUpdatedSince") String queryTag);

        @Headers("User-Agent: YourWallet")
        @POST("v1/devices/{deviceLibraryId}/registrations/{passId}/{sn}")
        Call<ResponseBody> registerDevice(@Header("Authorization") String authenticationToken,
                                    @Path("deviceLibraryId") String deviceLibraryId,
                                    @Path("passId") String passId,
                                    @Path("sn") String serialNumber,
                                    @Body RequestBody pushToken);

        @DELETE("v1/devices/{deviceLibraryId}/registrations/{passId}/{sn}")
        Call<ResponseBody> unregisterDevice(@Header("Authorization") String authenticationToken,
                                      @Path("deviceLibraryId") String deviceLibraryId,
                                      @Path("passId") String passId,
                                      @Path("sn") String serialNumber);
    }

    /**
     * Exactly one method is called per request: onSuccess for a 2xx status, onError for any other
     * status, and onFailure when no response arrives, such as on a network error or cancellation.
     */
    public interface PassWebServiceCallback {
        void onSuccess(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response);
        void onError(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response);
        void onFailure(Call<ResponseBody> call, Throwable t);
    }

    private PassWebService(URL url, String clientId, String clientVersion, PassWebServiceCallback callback) {
        this.url = url;
        this.baseUrl = url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "");
        // Leading and trailing slashes are dropped, e.g. "/api/" becomes "api". An empty or "/"
        // path becomes empty and adds nothing in buildApi.
        this.path = url.getPath().replaceAll("^/+|/+$", "");
        this.clientId = clientId;
        this.clientVersion = clientVersion;
        this.callback = callback;
    }

    public static class SerialNumbersResponse {
        public String lastUpdated;
        public String[] serialNumbers;
    }

    /**
     * Adds device and client headers to every request made through a client from buildApi; a null
     * clientId is sent as the text NULL.
     */
    private class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            return chain.proceed(chain.request().newBuilder()
                    .addHeader("X-Device-Os", "Android")
                    .addHeader("X-Pass-Client", "YourWallet")
                    .addHeader("X-Pass-Client-Id", (clientId != null) ? clientId : "NULL")
                    .addHeader("X-Pass-Client-Version", clientVersion)
                    .addHeader("X-Device-Model", Build.MODEL)
                    .addHeader("X-Device-Os-Version", Build.VERSION.RELEASE)
                    .addHeader("X-Device-Sdk-Version", Integer.toString(Build.VERSION.SDK_INT))
                    .addHeader("X-Device-Manufacturer", Build.MANUFACTURER)
                    .build());
        }
    }

    /**
     * Bridges Retrofit's callback to the service's callback, checking for a null callback on each
     * call.
     */
    private class ResponseCallback implements Callback<ResponseBody> {

        @Override
        public void onResponse(
                Call<ResponseBody> call,
                retrofit2.Response<ResponseBody> response) {

            if (response.isSuccessful()) {
                if(callback != null) {
                    callback.onSuccess(call, response);
                }
            } else {
                if(callback != null) {
                    callback.onError(call, response);
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if(callback != null) {
                callback.onFailure(call, t);
            }
        }
    }

    /**
     * Hashes clientId joined with the origin, so the same client gets a different id for each
     * service origin; if hashing throws, the raw clientId is used instead.
     */
    private String deviceLibraryId() {
        String clientIdHashed;
        try {
            clientIdHashed = Sha1Utils.sha1OfString(clientId + baseUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
            clientIdHashed = clientId;
        }
        return clientIdHashed;
    }

    /**
     * Gives the same result as deviceLibraryId when str is the clientId and url has the same
     * protocol, host and port, since only the origin enters the hash; a failed hash returns str.
     */
    static String hashWithUrl(String str, URL url) {
        String baseUrl = url.getProtocol() + "://" + url.getHost() + (url.getPort() != -1 ? ":" + url.getPort() : "");
        String clientIdHashed;
        try {
            clientIdHashed = Sha1Utils.sha1OfString(str + baseUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
            clientIdHashed = str;
        }
        return clientIdHashed;
    }

    /**
     * A new OkHttp client and Retrofit instance are built for every request. Retrofit needs a base
     * URL ending in a slash, so one is added after the origin and after a non-empty path; for
     * example, path api gives origin/api/.
     */
    private PassWebServiceApi buildApi() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        // Connection failures are retried by OkHttp before onFailure is reached.
        httpClientBuilder.retryOnConnectionFailure(true);
        httpClientBuilder.addInterceptor(new HeaderInterceptor());

        String baseUrl = this.baseUrl + "/";
        if(!this.path.isEmpty()) {
            baseUrl += this.path + "/";
        }

        PassWebServiceApi api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(PassWebServiceApi.class);

        return api;
    }

    /**
     * Returns null when the string isn't a valid URL, so callers must check the result; nothing is
     * sent on creation.
     */
    public static PassWebService create(@Url String url, String clientId, String clientVersion, PassWebServiceCallback callback) {
        URL urlAsURL;
        try {
            urlAsURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        return new PassWebService(urlAsURL, clientId, clientVersion, callback);
    }

    /**
     * Returns null for a missing body, a read error, or JSON lacking lastUpdated or serialNumbers.
     * Otherwise it returns lastUpdated and the serial numbers in response order.
     */
    public static SerialNumbersResponse parseSerialNumbersResponse(retrofit2.Response<ResponseBody> response) {
        if (response.body() == null) {
            DebugLog.logDebugByName("PassWebService", "processSerialNumbersResponse", "Empty body");
            return null;
        }

        String body;
        try {
            // string() reads and consumes the whole body, so the response body can't be read again
            // after this call.
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        ArrayList<String> serialNumbers = new ArrayList<>();

        // json
        // body:{"lastUpdated":"now","serialNumbers":["asdf","qwerz"]}
        DebugLog.logDebugByName("PassWebService", "processSerialNumbersResponse", "Response: " + body);

        SerialNumbersResponse result = new SerialNumbersResponse();

        try {
            JSONObject json = new JSONObject(body);
            result.lastUpdated = json.getString("lastUpdated");
            JSONArray jsonSNs = json.getJSONArray("serialNumbers");
            if (jsonSNs != null) {
                for (int i = 0; i < jsonSNs.length(); i++) {
                    DebugLog.logDebugByName("PassWebService", "processSerialNumbersResponse",
                            "SerialNumber: " + jsonSNs.getString(i));
                    serialNumbers.add(jsonSNs.getString(i));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        // toArray fills the presized array.
        result.serialNumbers = new String[serialNumbers.size()];
        result.serialNumbers = serialNumbers.toArray(result.serialNumbers);

        DebugLog.logDebugByName("PassWebService", "processSerialNumbersResponse",
                "new tag: " + result.lastUpdated);

        return result;
    }

    /**
     * Sends the request only when pass is non-null. The Authorization header is the token after a
     * fixed scheme word, and the downloaded body reaches the callback's onSuccess.
     */
    public void downloadPass(String passTypeId,
                             String serialNumber,
                             String passAuthenticationToken,
                             File pass) {
        if(pass == null) {
            return;
        }
        buildApi()
                .fetchPass("ApplePass " + passAuthenticationToken, passTypeId, serialNumber)
                .enqueue(new ResponseCallback());
    }

    public void fetchSerialNumbers(String passTypeId,
                                   String queryTag) {
        String deviceLibraryId = deviceLibraryId();
        buildApi()
                .getSerialNumbers(deviceLibraryId, passTypeId, queryTag)
                .enqueue(new ResponseCallback());
    }

    public void registerDevice(String passTypeId,
                               String serialNumber,
                               String passAuthenticationToken,
                               String pushToken) {
        String deviceLibraryId = deviceLibraryId();
        JSONObject json = new JSONObject();
        try {
            json.put("pushToken", pushToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body is a JSON object whose pushToken key holds pushToken; if put throws, the error
        // is printed and the object is sent as it stands.
        RequestBody body = RequestBody.create(json.toString(), MediaType.get("application/json; charset=utf-8"));

        buildApi().registerDevice("ApplePass " + passAuthenticationToken, deviceLibraryId, passTypeId, serialNumber, body)
                .enqueue(new ResponseCallback());
    }

    /**
     * Sends a DELETE for this device's registration of the given pass, using the same device
     * library id as registerDevice.
     */
    public void unregisterDevice(String passTypeId,
                               String serialNumber,
                               String passAuthenticationToken) {
        String deviceLibraryId = deviceLibraryId();
        buildApi()
                .unregisterDevice("ApplePass " + passAuthenticationToken, deviceLibraryId, passTypeId, serialNumber)
                .enqueue(new ResponseCallback());
    }

}
