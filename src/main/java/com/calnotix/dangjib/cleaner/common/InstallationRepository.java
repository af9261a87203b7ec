/*
 * Sends requests to a REST backend through Retrofit and reports the results to a Callback. Every
 * request passes an OkHttp interceptor that adds identification headers read from the static
 * fields of RequestHeaders, so RequestHeaders.initialize needs to run first for those headers to
 * carry values. syncInstallation either fetches the configuration and maps it to a ResultPayload,
 * or creates or updates the device's installation record and returns its id, retrying network
 * failures through a counter shared by the instance. sendRequest and requestOcr call paths the
 * caller gives: the first returns raw JSON text and the second a state map built from the OCR
 * reply.
 */
package com.calnotix.dangjib.cleaner.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.parse.DParse;
import com.parse.InstallationInfo;
import com.calnotix.dangjib.cleaner.R;

import camera.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Instances differ only in their api proxy and retry counter; the Retrofit object and the client
 * inside it are shared by all of them.
 */
class InstallationRepository {
    /**
     * Static, so it is built once per process from the first constructor call's base URL and
     * client, and later instances reuse it, interceptor included.
     */
    private static Retrofit retrofit = null;
    private InstallationApi api;
    /**
     * Shared by every request made through this instance and reset when a reply arrives or the
     * retries run out. With maxRetries 3, r = 0, 1 and 2 retry and r = 3 gives up, for four
     * attempts in all.
     */
    private int retryCount = 0;
    private int maxRetries = 3;

    /**
     * The context is read only for the base URL string resource, and only on the first
     * construction.
     */
    InstallationRepository(Context context) {
        OkHttpClient.Builder builder;
        builder = new OkHttpClient.Builder();
        // Attach the identification headers to every request
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                // toMap runs on every request, so an id or token changed through the
                // RequestHeaders setters applies to the next call without rebuilding the client.
                Request.Builder requestBuilder = chain.request().newBuilder();
                for (Map.Entry<String, String> entry : RequestHeaders.toMap().entrySet()) {
                    // Fields that are still null, for instance before initialize has run, are left
                    // out rather than sent.
                    if (entry.getValue() == null) continue;
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
                return chain.proceed(requestBuilder.build());
            }
        });
        if (retrofit == null) {
            String baseUrl = context.getString(R.string.parse_server_new);
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(builder.build())
                    .build();
        }
        // Retrofit generates an implementation of the interface below; each annotated method
        // returns a fresh Call that is sent when it is enqueued.
        this.api = retrofit.create(InstallationApi.class);
    }

    /**
     * The method string picks the request: "get" loads the configuration, "post" creates the
     * installation and "patch" updates it. Retrofit on Android delivers these callbacks on the
     * main thread by default.
     */
    void syncInstallation(String method,
                          @NonNull final Callback callback) {
        if (TextUtils.equals(method, "get")) {
            // The configuration request carries no body; only the interceptor's headers identify
            // the device.
            api.getConfigure().enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    // Any reply, even an error status, ends the retry run, so the counter is
                    // zeroed before the body is handled.
                    retryCount = 0;
                    // The deserialized ResultPayload goes to onSuccess. An unsuccessful response,
                    // an unreadable body or JSON that fails to map all pass null to onFailure.
                    boolean successful = response.isSuccessful();
                    if (successful) {
                        ResponseBody result = response.body();
                        try {
                            // string() reads the whole body into memory and closes it, so the body
                            // can be consumed only once.
                            String json = result.string();
                            JsonElement o = (JsonObject) JsonParser.parseString(json);
                            try {
                                GsonBuilder gb = new GsonBuilder();
                                // Each registered adapter takes over deserialization of its type
                                // wherever this Gson instance meets that type, in place of field
                                // reflection; the Gson instance is rebuilt on every response.
                                Gson gson = gb.registerTypeAdapter(ResultPayload.class, new InitResponseDeserializer())
                                        .registerTypeAdapter(DirectUpdate.class, new DirectUpdateDeserializer())
                                        .registerTypeAdapter(Installation.class, new InstallationDeserializer())
                                        .registerTypeAdapter(Introduce.class, new IntroduceDeserializer())
                                        .registerTypeAdapter(Provider.class, new ProviderDeserializer())
                                        .registerTypeAdapter(ConnectionInfo.class, new AppUpdateDeserializer())
                                        .registerTypeAdapter(ServerResponse.class, new UserDeserializer())
                                        .registerTypeAdapter(PopupContent.class, new ObjectRefDeserializer())
                                        .registerTypeAdapter(Config.class, new ConfigDeserializer())
                                        .registerTypeAdapter(TabInfo.class, new TabDeserializer())
                                        .registerTypeAdapter(Common.class, new CommonDeserializer())
                                        .create();
                                // getAsJsonObject succeeds here because o was already cast to
                                // JsonObject.
                                ResultPayload payload = gson.fromJson(o.getAsJsonObject(), ResultPayload.class);
                                callback.onSuccess(payload);
                            } catch (JsonSyntaxException e) {
                                callback.onFailure(null);
                            }
                        } catch (IOException | JsonSyntaxException e) {
                            callback.onFailure(null);
                        }
                    } else {
                        callback.onFailure(null);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                    // The clone is enqueued with this same callback object, so a retry that
                    // succeeds is handled by onResponse above.
                    int r = retryCount++;
                    if (r < maxRetries) {
                        call.clone().enqueue(this);
                    } else {
                        // Zeroed so that a later request on this instance starts with all three
                        // retries available.
                        retryCount = 0;
                        callback.onFailure(null);
                    }
                }

            });
        } else {
            // The body is the device info under "deviceInfo" plus four top-level installation
            // fields, e.g. {"deviceInfo": {...}, "appName": ..., "parseVersion": ...,
            // "localeIdentifier": ..., "timeZone": ...}.
            HashMap<String, Object> map = new HashMap<>();
            map.put("deviceInfo", InstallationInfo.deviceInfoParams());
            Gson gson = new Gson();
            // Serializing the map and parsing it back turns whatever deviceInfoParams returns into
            // a JsonObject tree that addProperty can extend.
            JsonObject parameter = gson.fromJson(gson.toJson(map), JsonObject.class);
            parameter.addProperty("appName", DParse.ParseInstallation.getAppName());
            parameter.addProperty("parseVersion", DParse.ParseInstallation.getParseVersion());
            parameter.addProperty("localeIdentifier", DParse.ParseInstallation.getLocaleIdentifier());
            parameter.addProperty("timeZone", DParse.ParseInstallation.getTimeZone());

            // A String switch compares with equals, so the match is case-sensitive.
            switch (method) {
                case "post":
                    // POST to the installations path; a successful reply is reduced to the
                    // installation id.
                    api.postInstallation(parameter).enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                            retryCount = 0;
                            boolean successful = response.isSuccessful();
                            if (successful) {
                                ResponseBody result = response.body();
                                try {
                                    String json = result.string();
                                    JsonElement o = (JsonObject) JsonParser.parseString(json);
                                    try {
                                        GsonBuilder gb = new GsonBuilder();
                                        // Installation is mapped here by a result deserializer,
                                        // not by the one the configuration request registers for
                                        // the same type.
                                        Gson gson = gb.registerTypeAdapter(Installation.class, new InstallationResultDeserializer()).create();
                                        Installation installation = gson.fromJson(o.getAsJsonObject(), Installation.class);
                                        // The installation id goes to onSuccess. Every failure
                                        // path, including exhausted network retries, passes the
                                        // string "failure" to onFailure.
                                        callback.onSuccess(installation.getInstallationId());
                                    } catch (JsonSyntaxException e) {
                                        callback.onFailure("failure");
                                    }
                                } catch (IOException | JsonSyntaxException e) {
                                    callback.onFailure("failure");
                                }
                            } else callback.onFailure("failure");
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            // Same retry scheme as the configuration request, ending with
                            // "failure" once the retries are spent.
                            int r = retryCount++;
                            if (r < maxRetries) {
                                call.clone().enqueue(this);
                            } else {
                                retryCount = 0;
                                callback.onFailure("failure");
                            }
                        }

                    });
                    break;
                case "patch":
                    // Same body and handling as the post branch, sent with PATCH to the same path.
                    api.putInstallation(parameter).enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                            retryCount = 0;
                            boolean successful = response.isSuccessful();
                            if (successful) {
                                ResponseBody result = response.body();
                                try {
                                    String json = result.string();
                                    JsonElement o = (JsonObject) JsonParser.parseString(json);
                                    try {
                                        GsonBuilder gb = new GsonBuilder();
                                        Gson gson = gb.registerTypeAdapter(Installation.class, new InstallationResultDeserializer()).create();
                                        Installation installation = gson.fromJson(o.getAsJsonObject(), Installation.class);
                                        callback.onSuccess(installation.getInstallationId());
                                    } catch (JsonSyntaxException e) {
                                        callback.onFailure("failure");
                                    }
                                } catch (IOException | JsonSyntaxException e) {
                                    callback.onFailure("failure");
                                }
                            } else callback.onFailure("failure");
                        }

                        @Override
                        public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                            int r = retryCount++;
                            if (r < maxRetries) {
                                call.clone().enqueue(this);
                            } else {
                                retryCount = 0;
                                callback.onFailure("failure");
                            }
                        }

                    });
                    break;
            }
        }
    }

    /**
     * Posts the body to the path pa. There is no retry here. The parsed JSON text goes to
     * onSuccess, and any failure, including a network error, passes an empty string to onFailure.
     */
    void sendRequest(String pa, JsonObject parameter,
                     @NonNull final Callback callback) {
        // Because encoded is true, pa goes into the URL as given, so slashes in it stay path
        // separators rather than being escaped.
        api.postAdditional(pa, parameter).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                boolean successful = response.isSuccessful();
                if (successful) {
                    ResponseBody result = response.body();
                    try {
                        String json = result.string();
                        JsonElement o = (JsonObject) JsonParser.parseString(json);
                        try {
                            // Re-serializing the parsed tree hands the caller compact JSON, so the
                            // server's formatting is not kept.
                            callback.onSuccess(o.toString());
                        } catch (JsonSyntaxException e) {
                            callback.onFailure("");
                        }
                    } catch (IOException | JsonSyntaxException e) {
                        callback.onFailure("");
                    }
                } else callback.onFailure("");
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                t.printStackTrace();
                callback.onFailure("");
            }

        });
    }

    /**
     * The result map always carries "state". "ok" and "ocrFail" (with popMsg and ocrCnt) go to
     * onSuccess. "serverErr" (with popMsg and serverErrCnt), "responseFail" and "networkErr" go to
     * onFailure.
     */
    void requestOcr(String pa, JsonObject parameter,
                      @NonNull final Callback callback) {
        // Sent with PATCH, and Gson maps the reply straight into OcrResponse instead of this code
        // reading the raw body as the other calls do.
        api.putAdditional(pa, parameter).enqueue(new retrofit2.Callback<OcrResponse>() {
            @Override
            public void onResponse(Call<OcrResponse> call, retrofit2.Response<OcrResponse> response) {
                boolean successful = response.isSuccessful();
                if (successful) {
                    OcrResponse result = response.body();
                    // Only the nested OCR result decides which state the map reports.
                    OcrResponse.OcrPayload.OcrResult r = result.getResult().getOcrResult();
                    if (r.isResponse()) {
                        HashMap<String, Object> map = new HashMap<>();
                        // Popup texts in a fixed order: title, first content line, second content
                        // line, button text.
                        String[] popMessages = new String[]{r.getTitle(), r.getContentFirst(),r.getContentSecond(),r.getButtonText()};
                        // isEmpty guards the equals call, so a null or empty type counts as ok.
                        // Only the exact value "error" gives ocrFail; for example, "Error" or
                        // "warning" gives ok.
                        if(!TextUtils.isEmpty(r.getType())&&r.getType().equals("error")) {
                            map.put("state", "ocrFail");
                            map.put("popMsg", popMessages);
                            map.put("ocrCnt", r.getRecogErrCnt());
                        }else{
                            map.put("state", "ok");
                        }
                        callback.onSuccess(map);
                    }else{
                        // When isResponse is false, the popup texts and the server error count are
                        // returned together with the serverErr state.
                        String[] popMessages = new String[]{r.getTitle(), r.getContentFirst(),r.getContentSecond(),r.getButtonText()};
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("state", "serverErr");
                        map.put("popMsg", popMessages);
                        map.put("serverErrCnt", r.getServerErrCnt());
                        callback.onFailure(map);
                    }
                } else {
                    // A non-2xx status carries no popup texts, only the state.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("state", "responseFail");
                    callback.onFailure(map);
                }
            }

            @Override
            public void onFailure(Call<OcrResponse> call, Throwable t) {
                // This call has no retry; the network error is reported straight away.
                HashMap<String, Object> map = new HashMap<>();
                map.put("state", "networkErr");
                callback.onFailure(map);
            }
        });
    }

    public interface InstallationApi {
        @GET("/provider/configure")
        Call<ResponseBody> getConfigure();

        @PATCH("/provider/installations")
        Call<ResponseBody> putInstallation(@Body JsonObject body);

        @POST("/provider/installations")
        Call<ResponseBody> postInstallation(@Body JsonObject body);

        @POST("{additionalPath}")
        Call<ResponseBody> postAdditional(@Path(value = "additionalPath", encoded = true) String additionalPath, @Body JsonObject body);

        @PATCH("{additionalPath}")
        Call<OcrResponse> putAdditional(@Path(value = "additionalPath", encoded = true) String additionalPath, @Body JsonObject body);
    }

    /**
     * All header values are static, so every repository instance and every request sees the same
     * set; the single instance holds no data of its own.
     */
    public static final class RequestHeaders {
        /**
         * Set to an empty string, not null, so the session header is still sent, with an empty
         * value.
         */
        static void clearSessionToken() {
            sessionToken = "";
        }

        static String getInstallationId() {
            return installationId;
        }

        static String getSessionToken() {
            return sessionToken;
        }

        /**
         * Reads the ids, key and versions into the static fields; the build and display versions
         * are fixed in code. Calling it again reloads the installation id and session token,
         * replacing anything set through the setters.
         */
        public static InstallationRepository.RequestHeaders initialize(@NonNull final Context context) {
            applicationId = context.getString(R.string.parse_application_id);
            clientKey = context.getString(R.string.parse_client_key);
            appBuildVersion = String.valueOf(68);
            appDisplayVersion = "3.6.2";
            osVersion = String.valueOf(Build.VERSION.RELEASE);
            installationId = DParse.ParseInstallation.getInstallationIdInternal();
            sessionToken = DParse.ParseUser.getCurrentSessionToken();
            appIdentifier = "com.calnotix.dangjib.cleaner";
            deviceType = "android";
            return RequestHeaders.Holder.INSTANCE;
        }

        static void setInstallationId(String id) {
            installationId = id;
        }

        static void setSessionToken(String token) {
            sessionToken = token;
        }

        /**
         * Builds a new map on each call with nine entries keyed by header name; null values stay
         * in the map and are dropped by the interceptor.
         */
        static HashMap<String, String> toMap() {
            HashMap<String, String> map = new HashMap<>();
            map.put("x-dangjib-application-id", applicationId);
            map.put("x-dangjib-client-key", clientKey);
            map.put("x-dangjib-app-build-version", appBuildVersion);
            map.put("x-dangjib-app-display-version", appDisplayVersion);
            map.put("x-dangjib-os-version", osVersion);
            map.put("x-dangjib-installation-id", installationId);
            map.put("x-dangjib-session-token", sessionToken);
            map.put("x-dangjib-app-identifier", appIdentifier);
            map.put("x-dangjib-device-type", deviceType);
            return map;
        }

        /**
         * Same nine entries as a JSON string; org.json removes a key whose value is null, so unset
         * fields are absent from the text.
         */
        static String toJson() {
            org.json.JSONObject object = new org.json.JSONObject();
            try {
                object.put("x-dangjib-application-id", applicationId);
                object.put("x-dangjib-client-key", clientKey);
                object.put("x-dangjib-app-build-version", appBuildVersion);
                object.put("x-dangjib-app-display-version", appDisplayVersion);
                object.put("x-dangjib-os-version", osVersion);
                object.put("x-dangjib-installation-id", installationId);
                object.put("x-dangjib-session-token", sessionToken);
                object.put("x-dangjib-app-identifier", appIdentifier);
                object.put("x-dangjib-device-type", deviceType);
            } catch (org.json.JSONException ignored) { }
            return object.toString();
        }

        private static String applicationId;
        private static String clientKey;
        private static String appBuildVersion;
        private static String appDisplayVersion;
        private static String osVersion;
        private static String installationId;
        private static String sessionToken;
        private static String appIdentifier;
        private static String deviceType;

        /**
         * Holder idiom: the JVM creates INSTANCE once, on the first access to Holder, without
         * explicit locking.
         */
        private static class Holder {
            private static final RequestHeaders INSTANCE = new RequestHeaders();
        }

        private RequestHeaders() {
        }
    }
}
