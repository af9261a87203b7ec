package com.calnotix.dangjib.cleaner.common;

import D5.n_2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import c5.H_2;
import c5.I_2;

import com.google.gson.Gson;
import com.google.gson.o_2;
import com.google.gson.s_2;
import com.parse.DParse;
import com.parse.InstallationInfo;
import com.calnotix.dangjib.cleaner.R;

import camera.Callback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class InstallationRepository {
    /**
     * Static, so it is built once per process. The base URL and the client with its header
     * interceptor come from the first instance. Later instances reuse them, and the builder they
     * create is discarded.
     */
    private static B5.G_2 retrofit = null;
    private InstallationApi api;
    /**
     * Shared by every request made through this instance and reset only when retries run out, so
     * one request's network failures count against another's. With maxRetries 3, r = 0, 1 and 2
     * retry and r = 3 gives up, for four attempts in all.
     */
    private int retryCount = 0;
    private int maxRetries = 3;

    InstallationRepository(Context context) {
        c5.C_2.b_2 builder;
        builder = new c5.C_2.b_2();
        // Attach the identification headers to every request
        builder.a(new c5.z_2() {
            @Override
            public H_2 intercept(c5.z_2.a_2 chain) {
                c5.F_2.a_2 requestBuilder = chain.d().g();
                // Headers are read from RequestHeaders on every request, so a session token set or
                // cleared later applies to subsequent calls without rebuilding the client.
                for (Map.Entry<String, String> entry : RequestHeaders.toMap().entrySet()) {
                    // Skips values that were never initialized, so a null header value is never
                    // added.
                    if (entry.getValue() == null) continue;
                    requestBuilder.a(entry.getKey(), entry.getValue());
                }
                return chain.f(requestBuilder.b());
            }
        });
        if (retrofit == null) {
            String baseUrl = context.getString(R.string.parse_server_new);
            retrofit = new B5.G_2.b_2()
                    .d(baseUrl)
                    .b(C5.a_2.f())
                    .g(builder.b())
                    .e();
        }
        this.api = retrofit.b(InstallationApi.class);
    }

    /**
     * method selects the call: "get" fetches the configuration, while "post" and "patch" send
     * installation data. Any other non-null value sends nothing and never invokes the callback. A
     * null value throws once the switch is reached.
     */
    void syncInstallation(String method,
                          @NonNull final Callback callback) {
        if (TextUtils.equals(method, "get")) {
            api.getConfigure().A(new B5.d_2<I_2>() {
                @Override
                public void a(@NonNull B5.b_2<c5.I_2> call, @NonNull B5.F_2<c5.I_2> response) {
                    // The deserialized ResultPayload goes to onFailure. An unsuccessful response,
                    // an unreadable body or JSON that fails to map all pass null to onSuccess.
                    boolean successful = response.e();
                    if (successful) {
                        I_2 result = response.a();
                        try {
                            String json = result.A();
                            com.google.gson.j_2 o = (com.google.gson.m_2) new o_2().a(json);
                            try {
                                com.google.gson.e_2 gb = new com.google.gson.e_2();
                                Gson gson = gb.e(ResultPayload.class, new InitResponseDeserializer())
                                        .e(DirectUpdate.class, new DirectUpdateDeserializer())
                                        .e(Installation.class, new InstallationDeserializer())
                                        .e(Introduce.class, new IntroduceDeserializer())
                                        .e(Provider.class, new ProviderDeserializer())
                                        .e(ConnectionInfo.class, new AppUpdateDeserializer())
                                        .e(ServerResponse.class, new UserDeserializer())
                                        .e(PopupContent.class, new ObjectRefDeserializer())
                                        .e(Config.class, new ConfigDeserializer())
                                        .e(TabInfo.class, new TabDeserializer())
                                        .e(Common.class, new CommonDeserializer())
                                        .g().d();
                                ResultPayload payload = gson.h(o.h(), ResultPayload.class);
                                callback.onFailure(payload);
                            } catch (s_2 e) {
                                callback.onSuccess(null);
                            }
                        } catch (IOException e) {
                            callback.onSuccess(null);
                        }
                    } else {
                        callback.onSuccess(null);
                    }
                }

                @Override
                public void b(@NonNull B5.b_2<c5.I_2> call, @NonNull Throwable t) {
                    // The clone is enqueued with this same callback object, so a retry that
                    // succeeds is handled by a() above.
                    int r = retryCount++;
                    if (r < maxRetries) {
                        call.clone().A(this);
                    } else {
                        retryCount = 0;
                        callback.onSuccess(null);
                    }
                }

            });
        } else {
            // The map is turned into a JSON object so the installation fields can be added at the
            // top level beside deviceInfo.
            HashMap<String, Object> map = new HashMap<>();
            map.put("deviceInfo", InstallationInfo.deviceInfoParams());
            Gson gson = new Gson();
            com.google.gson.m_2 parameter = gson.k(gson.t(map), com.google.gson.m_2.class);
            parameter.A("appName", DParse.ParseInstallation.getAppName());
            parameter.A("parseVersion", DParse.ParseInstallation.getParseVersion());
            parameter.A("localeIdentifier", DParse.ParseInstallation.getLocaleIdentifier());
            parameter.A("timeZone", DParse.ParseInstallation.getTimeZone());

            switch (method) {
                case "post":
                    api.postInstallation(parameter).A(new B5.d_2<I_2>() {
                        @Override
                        public void a(@NonNull B5.b_2<c5.I_2> call, @NonNull B5.F_2<c5.I_2> response) {
                            boolean successful = response.e();
                            if (successful) {
                                I_2 result = response.a();
                                try {
                                    String json = result.A();
                                    com.google.gson.j_2 o = (com.google.gson.m_2) new o_2().a(json);
                                    try {
                                        com.google.gson.e_2 gb = new com.google.gson.e_2();
                                        Gson gson = gb.e(Installation.class, new InstallationResultDeserializer()).d();
                                        Installation installation = gson.h(o.h(), Installation.class);
                                        // The installation id goes to onFailure. Every failure
                                        // path, including exhausted network retries, passes the
                                        // string "failure" to onSuccess.
                                        callback.onFailure(installation.getInstallationId());
                                    } catch (s_2 e) {
                                        callback.onSuccess("failure");
                                    }
                                } catch (IOException e) {
                                    callback.onSuccess("failure");
                                }
                            } else callback.onSuccess("failure");
                        }

                        @Override
                        public void b(@NonNull B5.b_2<c5.I_2> call, @NonNull Throwable t) {
                            int r = retryCount++;
                            if (r < maxRetries) {
                                call.clone().A(this);
                            } else {
                                retryCount = 0;
                                callback.onSuccess("failure");
                            }
                        }

                    });
                    break;
                case "patch":
                    // "patch" is sent through putInstallation with the same body and the same
                    // result handling as "post".
                    api.putInstallation(parameter).A(new B5.d_2<I_2>() {
                        @Override
                        public void a(@NonNull B5.b_2<c5.I_2> call, @NonNull B5.F_2<c5.I_2> response) {
                            boolean successful = response.e();
                            if (successful) {
                                I_2 result = response.a();
                                try {
                                    String json = result.A();
                                    com.google.gson.j_2 o = (com.google.gson.m_2) new o_2().a(json);
                                    try {
                                        com.google.gson.e_2 gb = new com.google.gson.e_2();
                                        Gson gson = gb.e(Installation.class, new InstallationResultDeserializer()).d();
                                        Installation installation = gson.h(o.h(), Installation.class);
                                        callback.onFailure(installation.getInstallationId());
                                    } catch (s_2 e) {
                                        callback.onSuccess("failure");
                                    }
                                } catch (IOException e) {
                                    callback.onSuccess("failure");
                                }
                            } else callback.onSuccess("failure");
                        }

                        @Override
                        public void b(@NonNull B5.b_2<c5.I_2> call, @NonNull Throwable t) {
                            int r = retryCount++;
                            if (r < maxRetries) {
                                call.clone().A(this);
                            } else {
                                retryCount = 0;
                                callback.onSuccess("failure");
                            }
                        }

                    });
                    break;
            }
        }
    }

    /**
     * Posts the body to the path pa. There is no retry here. The parsed JSON text goes to
     * onFailure, and any failure, including a network error, passes an empty string to onSuccess.
     */
    void sendRequest(String pa, com.google.gson.m_2 parameter,
                     @NonNull final Callback callback) {
        api.postAdditional(pa, parameter).A(new B5.d_2<I_2>() {
            @Override
            public void a(@NonNull B5.b_2<c5.I_2> call, @NonNull B5.F_2<c5.I_2> response) {
                boolean successful = response.e();
                if (successful) {
                    I_2 result = response.a();
                    try {
                        String json = result.A();
                        com.google.gson.j_2 o = (com.google.gson.m_2) new o_2().a(json);
                        try {
                            callback.onFailure(o.toString());
                        } catch (s_2 e) {
                            callback.onSuccess("");
                        }
                    } catch (IOException e) {
                        callback.onSuccess("");
                    }
                } else callback.onSuccess("");
            }

            @Override
            public void b(@NonNull B5.b_2<c5.I_2> call, @NonNull Throwable t) {
                t.printStackTrace();
                callback.onSuccess("");
            }

        });
    }

    /**
     * The result map always carries "state". "ok" and "ocrFail" (with popMsg and ocrCnt) go to
     * onFailure. "serverErr" (with popMsg and serverErrCnt), "responseFail" and "networkErr" go to
     * onSuccess.
     */
    void requestOcr(String pa, com.google.gson.m_2 parameter,
                      @NonNull final Callback callback) {
        api.putAdditional(pa, parameter).A(new B5.d_2<OcrResponse>() {
            @Override
            public void a(B5.b_2<OcrResponse> call, B5.F_2<OcrResponse> response) {
                boolean successful = response.e();
                if (successful) {
                    OcrResponse result = response.a();
                    // Assumes the body, its payload and its result are all non-null on a
                    // successful response.
                    OcrResponse.OcrPayload.OcrResult r = result.getPayload().getResult();
                    if (r.isSuccess()) {
                        HashMap<String, Object> map = new HashMap<>();
                        // The array order is fixed: title, message, confirm, cancel.
                        String[] popMessages = new String[]{r.getPopTitle(), r.getPopMessage(),r.getPopConfirm(),r.getPopCancel()};
                        // A successful result whose status is "error" is still reported as an OCR
                        // failure, not as ok.
                        if(!TextUtils.isEmpty(r.getStatus())&&r.getStatus().equals("error")) {
                            map.put("state", "ocrFail");
                            map.put("popMsg", popMessages);
                            map.put("ocrCnt", r.getOcrCount());
                        }else{
                            map.put("state", "ok");
                        }
                        callback.onFailure(map);
                    }else{
                        String[] popMessages = new String[]{r.getPopTitle(), r.getPopMessage(),r.getPopConfirm(),r.getPopCancel()};
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("state", "serverErr");
                        map.put("popMsg", popMessages);
                        map.put("serverErrCnt", r.getServerErrorCount());
                        callback.onSuccess(map);
                    }
                } else {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("state", "responseFail");
                    callback.onSuccess(map);
                }
            }

            @Override
            public void b(B5.b_2<OcrResponse> call, Throwable t) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("state", "networkErr");
                callback.onSuccess(map);
            }
        });
    }

    public interface InstallationApi {
        @D5.f_2("/provider/configure")
        B5.b_2<I_2> getConfigure();

        @n_2("/provider/installations")
        B5.b_2<I_2> putInstallation(@D5.a_2 com.google.gson.m_2 body);

        @D5.o_2("/provider/installations")
        B5.b_2<I_2> postInstallation(@D5.a_2 com.google.gson.m_2 body);

        @D5.o_2("{additionalPath}")
        B5.b_2<I_2> postAdditional(@D5.s_2(value = "additionalPath", encoded = true) String additionalPath, @D5.a_2 com.google.gson.m_2 body);

        @n_2("{additionalPath}")
        B5.b_2<OcrResponse> putAdditional(@D5.s_2(value = "additionalPath", encoded = true) String additionalPath, @D5.a_2 com.google.gson.m_2 body);
    }

    public static final class RequestHeaders {
        static void clearSessionToken() {
            // Set to empty rather than null, so the interceptor still sends the session token
            // header, because it only skips null values.
            sessionToken = "";
        }

        static String getInstallationId() {
            return installationId;
        }

        static String getSessionToken() {
            return sessionToken;
        }

        /**
         * Loads the header values into static fields and returns the shared instance, which holds
         * no state of its own. Until this runs, every header is null and the interceptor sends
         * none of them.
         */
        public static InstallationRepository.RequestHeaders initialize(@NonNull final Context context) {
            applicationId = context.getString(R.string.parse_application_id);
            clientKey = context.getString(R.string.parse_client_key);
            appBuildVersion = String.valueOf(68);
            appDisplayVersion = "3.6.2";
            osVersion = String.valueOf(Build.VERSION.RELEASE);
            // The installation id and session token are snapshots taken here. Later changes go
            // through setInstallationId and setSessionToken.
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
         * Builds a fresh map on each call. Values may be null and are filtered out by the
         * interceptor.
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
         * org.json removes a key when it is put with null, so uninitialized values are left out of
         * the string.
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
         * The instance is created only when initialize first reads it, and class initialization
         * makes that creation thread-safe.
         */
        private static class Holder {
            private static final RequestHeaders INSTANCE = new RequestHeaders();
        }

        private RequestHeaders() {
        }
    }
}
