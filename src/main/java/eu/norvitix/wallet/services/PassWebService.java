package eu.norvitix.wallet.services;

import android.os.Build;

import eu.norvitix.wallet.utils.DebugLog;
import eu.norvitix.wallet.utils.Sha1Utils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mf.s_2;

import of.o_2;
import of.y_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wb.b0_2;
import wb.c0_2;
import wb.d0_2;
import wb.v_2;
import wb.w_2;

/**
 * PassWebService provides access to the pass web service, such as downloading
 * a pkpass file using an authentication token.
 *
 */
public final class PassWebService {

    private URL url;
    private String baseUrl;
    private String path;

    private String clientId;
    private String clientVersion;
    private PassWebServiceCallback callback;

    /**
     * Endpoint paths carry no leading slash; buildApi ends the base URL with "/" to match.
     */
    private interface PassWebServiceApi {
        @of.k_2({"Accept: application/vnd.apple.pkpass", "User-Agent: Wallet/1.0"})
        @of.f_2("v1/passes/{passId}/{sn}")
        mf.b_2<d0_2> fetchPass(@of.i_2("Authorization") String authenticationToken,
                               @of.s_2("passId") String passId,
                               @of.s_2("sn") String serialNumber);

        @of.f_2("v1/devices/{deviceLibraryId}/registrations/{passId}")
        mf.b_2<d0_2> getSerialNumbers(@of.s_2("deviceLibraryId") String deviceLibraryId,
                                      @of.s_2("passId") String passId,
                                      @of.t_2("passesUpdatedSince") String queryTag);

        @of.k_2("User-Agent: YourWallet")
        @o_2("v1/devices/{deviceLibraryId}/registrations/{passId}/{sn}")
        mf.b_2<d0_2> registerDevice(@of.i_2("Authorization") String authenticationToken,
                                    @of.s_2("deviceLibraryId") String deviceLibraryId,
                                    @of.s_2("passId") String passId,
                                    @of.s_2("sn") String serialNumber,
                                    @of.a_2 b0_2 pushToken);

        @of.b_2("v1/devices/{deviceLibraryId}/registrations/{passId}/{sn}")
        mf.b_2<d0_2> unregisterDevice(@of.i_2("Authorization") String authenticationToken,
                                      @of.s_2("deviceLibraryId") String deviceLibraryId,
                                      @of.s_2("passId") String passId,
                                      @of.s_2("sn") String serialNumber);
    }

    /**
     * Exactly one of these runs for each request, chosen in ResponseCallback. With no callback
     * set, results are dropped.
     */
    public interface PassWebServiceCallback {
        void onSuccess(mf.b_2<d0_2> call, s_2<d0_2> response);
        void onUnsuccessful(mf.b_2<d0_2> call, s_2<d0_2> response);
        void onFailure(mf.b_2<d0_2> call, Throwable t);
    }

    private PassWebService(URL url, String clientId, String clientVersion, PassWebServiceCallback callback) {
        this.url = url;
        this.baseUrl = url.getProtocol() + "://" + url.getHost();
        this.path = url.getPath();
        // The leading slash is dropped only when the path is longer than two characters, e.g.
        // "/api" becomes "api". An empty path stays empty and adds nothing in buildApi.
        if(this.path != null && this.path.length() > 2) {
            this.path = this.path.substring(1);
        }
        this.clientId = clientId;
        this.clientVersion = clientVersion;
        this.callback = callback;
    }

    public static class SerialNumbersResponse {
        public String lastUpdated;
        public String[] serialNumbers;
    }

    /**
     * Adds the same client and device headers to every request; a null clientId is sent as the
     * text "NULL".
     */
    private class HeaderInterceptor implements v_2 {

        @Override
        public c0_2 a(v_2.a_2 chain) {
            return chain.a(chain.g().i()
                    .a("X-Device-Os", "Android")
                    .a("X-Pass-Client", "YourWallet")
                    .a("X-Pass-Client-Id", (clientId != null) ? clientId : "NULL")
                    .a("X-Pass-Client-Version", clientVersion)
                    .a("X-Device-Model", Build.MODEL)
                    .a("X-Device-Os-Version", Build.VERSION.RELEASE)
                    .a("X-Device-Sdk-Version", Integer.toString(Build.VERSION.SDK_INT))
                    .a("X-Device-Manufacturer", Build.MANUFACTURER)
                    .b());
        }
    }

    private class ResponseCallback implements mf.d_2<d0_2> {

        @Override
        public void b(
                mf.b_2<d0_2> call,
                s_2<d0_2> response) {

            if (response.d()) {
                if(callback != null) {
                    callback.onSuccess(call, response);
                }
            } else {
                if(callback != null) {
                    callback.onUnsuccessful(call, response);
                }
            }
        }

        @Override
        public void a(mf.b_2<d0_2> call, Throwable t) {
            if(callback != null) {
                callback.onFailure(call, t);
            }
        }
    }

    /**
     * Used as deviceLibraryId: the SHA-1 of clientId followed by the base URL, so one client gets
     * a different id for each server. Without SHA-1 support the raw clientId is used. hashWithUrl
     * must compute the same value for the same URL.
     */
    private String authenticationToken() {
        String clientIdHashed;
        try {
            clientIdHashed = Sha1Utils.sha1OfString(clientId + baseUrl);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            clientIdHashed = clientId;
        }
        return clientIdHashed;
    }

    static String hashWithUrl(String str, URL url) {
        String baseUrl = url.getProtocol() + "://" + url.getHost();
        String clientIdHashed;
        try {
            clientIdHashed = Sha1Utils.sha1OfString(str + baseUrl);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            clientIdHashed = str;
        }
        return clientIdHashed;
    }

    /**
     * A new HTTP client and API are built for each request, with timeouts of 60, 30 and 30
     * seconds.
     */
    private PassWebServiceApi buildApi() {
        wb.y_2.a_2 httpClientBuilder = new wb.y_2.a_2();
        httpClientBuilder.d(60, TimeUnit.SECONDS);
        httpClientBuilder.H(30, TimeUnit.SECONDS);
        httpClientBuilder.J(30, TimeUnit.SECONDS);
        httpClientBuilder.I(true);
        httpClientBuilder.a(new HeaderInterceptor());

        String baseUrl = this.baseUrl + "/";
        if(!this.path.isEmpty()) {
            baseUrl += this.path + "/";
        }

        PassWebServiceApi api = new mf.t_2.b_2()
                .b(baseUrl)
                .f(httpClientBuilder.b())
                .a(nf.g_2.d())
                .d()
                .b(PassWebServiceApi.class);

        return api;
    }

    /**
     * Returns null for a malformed URL, so callers must check before use.
     */
    public static PassWebService create(@y_2 String url, String clientId, String clientVersion, PassWebServiceCallback callback) {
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
     * Returns null when the body is missing or unreadable, or lacks lastUpdated or serialNumbers,
     * since org.json getters throw on missing keys. An empty serialNumbers array yields an empty
     * array, not null.
     */
    public static SerialNumbersResponse parseSerialNumbersResponse(s_2<d0_2> response) {
        if (response.a() == null) {
            DebugLog.logDebugByName("PassWebService", "processSerialNumbersResponse", "Empty body");
            return null;
        }

        String body;
        try {
            body = response.a().g();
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

        // toArray fills the presized array; the cast keeps the String[] type.
        result.serialNumbers = new String[serialNumbers.size()];
        result.serialNumbers = (String[]) serialNumbers.toArray(result.serialNumbers);

        DebugLog.logDebugByName("PassWebService", "processSerialNumbersResponse",
                "new tag: " + result.lastUpdated);

        return result;
    }

    public void downloadPass(String passTypeId,
                             String serialNumber,
                             String passAuthenticationToken,
                             File pass) {
        // Without a target file no request is sent.
        if(pass == null) {
            return;
        }
        // Pass requests authorize with "ApplePass " followed by the pass's token; registration and
        // unregistration use the same scheme.
        buildApi()
                .fetchPass("ApplePass " + passAuthenticationToken, passTypeId, serialNumber)
                .F0(new ResponseCallback());
    }

    public void fetchSerialNumbers(String passTypeId,
                                   String queryTag) {
        String deviceLibraryId = authenticationToken();
        buildApi()
                .getSerialNumbers(deviceLibraryId, passTypeId, queryTag)
                .F0(new ResponseCallback());
    }

    public void registerDevice(String passTypeId,
                               String serialNumber,
                               String passAuthenticationToken,
                               String pushToken) {
        String deviceLibraryId = authenticationToken();
        // The body sent is {"pushToken": "<token>"}.
        JSONObject json = new JSONObject();
        try {
            json.put("pushToken", pushToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        b0_2 body = b0_2.c(json.toString(), w_2.f("application/json; charset=utf-8"));

        buildApi().registerDevice("ApplePass " + passAuthenticationToken, deviceLibraryId, passTypeId, serialNumber, body)
                .F0(new ResponseCallback());
    }

    public void unregisterDevice(String passTypeId,
                               String serialNumber,
                               String passAuthenticationToken) {
        String deviceLibraryId = authenticationToken();
        buildApi()
                .unregisterDevice("ApplePass " + passAuthenticationToken, deviceLibraryId, passTypeId, serialNumber)
                .F0(new ResponseCallback());
    }

}
