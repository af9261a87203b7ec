package com.calnotix.dangjib.cleaner.messenger.controller;

import B5.F_2;
import B5.G_2;

import D5.o_2;
import D5.s_2;
import D5.t_2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import c5.C_2;
import c5.H_2;
import c5.z_2;

import com.google.gson.Gson;
import com.parse.DParse;
import com.parse.Parse;
import com.calnotix.dangjib.cleaner.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import shared.ChatMessage;
import shared.ChatRoom;

/**
 * Holds the HTTP client and one lazily created ChatApi. An empty base URL is rejected at
 * construction, so every later call can use retrofit without a null check.
 */
public final class ApiController {
    private G_2 retrofit;
    private ChatApi chatApi;

    /**
     * Two-value callback. loadChats passes the message list and the server's next value.
     */
    public interface ResultCallback<T1, T2> {
        void onSuccess(T1 data1, T2 data2);

        void onFailure(Throwable throwable);
    }

    public interface Callback<T> {
        void onSuccess(T data);

        void onFailure(Throwable throwable);
    }

    // internal: HTTP 응답 확인
    private static boolean isSuccessful(F_2<?> response) {
        // A null response, a false e(), or a null a() all count as failure. Callers dereference
        // response.a() right after this check returns true.
        return null != response && response.e() && null != response.a();
    }

    // internal: 기본 HTTP header 처리
    private static H_2 addCommonHeaders(z_2.a_2 chain) {
        // Runs on every request made through this client. The installation id and session token
        // are sent only when non-empty. The remaining headers are always sent.
        // SocketController.getSocket sends the same header set, so change both together.
        c5.F_2.a_2 requestBuilder = chain.d().g();

        // 설치한 단말기
        String installationId = DParse.ParseInstallation.getInstallationIdInternal();
        if (!TextUtils.isEmpty(installationId)) {
            requestBuilder.e("x-dangjib-installation-id", installationId);
        }

        // 로그인 인증
        String sessionToken = DParse.ParseUser.getCurrentSessionToken();
        if (!TextUtils.isEmpty(sessionToken)) {
            requestBuilder.e("x-dangjib-session-token", sessionToken);
        }

        Context context = Parse.getApplicationContext();
        // The build and display versions here are fixed literals, not read from the package at
        // runtime.
        return chain.f(requestBuilder
                .e("x-dangjib-application-id", context.getString(R.string.dp_application_id))
                .e("x-dangjib-client-key", context.getString(R.string.dp_client_key))
                .e("x-dangjib-app-build-version", String.valueOf(68))
                .e("x-dangjib-app-display-version", "3.6.2")
                .e("x-dangjib-os-version", Build.VERSION.RELEASE)
                .e("x-dangjib-app-identifier", "com.calnotix.dangjib.cleaner")
                .e("x-dangjib-device-type", "android")
                .b());
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both throw here.
     */
    public ApiController(String baseUrl) {
        if (null == this.retrofit) {
            if (TextUtils.isEmpty(baseUrl)) {
                throw new IllegalStateException("baseUrl is not defined in ApiController.");
            }

            this.retrofit = new G_2.b_2()
                    .d(baseUrl)
                    .b(C5.a_2.f())
                    .g(new C_2.b_2()
                            .a(ApiController::addCommonHeaders)
                            .b())
                    .e();
        }
    }

    /**
     * Built once on first call and reused afterwards.
     */
    public ChatApi getChatApi() {
        if (null == this.chatApi) {
            this.chatApi = new ChatApi();
        }

        return this.chatApi;
    }

    /**
     * Paths share the category and id segments. getChats sends since as the query parameter named
     * next.
     */
    private interface ChatService {
        /** 참여중인 채팅방 정보 */
        @D5.f_2("provider/{category}/chat/{id}/info")
        B5.b_2<ChatApi.RoomResponse> getRoomInfo(
                @s_2("category") String category,
                @s_2("id") String id
        );

        /** 채팅 대화내용 */
        @D5.f_2("provider/{category}/chat/{id}")
        B5.b_2<ChatApi.ChatsResponse> getChats(
                @s_2("category") String category,
                @s_2("id") String id,
                @t_2("next") String updatedAt
        );

        /** 채팅 문자 보내기 */
        @o_2("provider/{category}/chat/{id}")
        B5.b_2<ChatApi.EmptyResponse> sendMessage(
                @s_2("category") String category,
                @s_2("id") String id,
                @D5.a_2 ChatApi.SendMessageBody body
        );
    }

    // api: 채팅
    public final class ChatApi {
        private ChatService service;

        /**
         * The service is created on first use from the outer retrofit and then cached.
         */
        private ChatService getService() {
            if (null == this.service) {
                this.service = retrofit.b(ChatService.class);
            }

            return this.service;
        }

        public ChatApi() {
        }

        // 채팅방 정보
        public void loadRoom(String category, String chatId, Callback<ChatRoom> callback) {
            // Starts at attempt 0 with a 1000 ms delay before the first retry.
            this.fetchRoom(category, chatId, callback, 0, 1000);
        }

        // 채팅방 정보 가져오기 (재시도 포함)
        private void fetchRoom(String category, String chatId, Callback<ChatRoom> callback, final int retryCounter, final long backoff) {
            // Only b() retries. A response that arrives but fails isSuccessful or has ok false
            // goes straight to onFailure without a retry. A null result is also a failure even
            // when ok is true.
            this.getService().getRoomInfo(category, chatId).A(new B5.d_2<RoomResponse>() {
                // 재시도
                private void retry(String category, String chatId, Callback<ChatRoom> callback, final int retryCounter, final long backoff) {
                    fetchRoom(category, chatId, callback, retryCounter + 1, backoff * 2);
                }

                @Override
                public void a(B5.b_2<RoomResponse> call, F_2<RoomResponse> response) {
                    boolean isSuccess = true;
                    if (!isSuccessful(response) || !response.a().ok) {
                        isSuccess = false;
                    } else if (null == response.a().result) {
                        isSuccess = false;
                    }

                    if (isSuccess) {
                        RoomResponse.RoomResult result = response.a().result;
                        if (null != callback) {
                            callback.onSuccess(result.room);
                        }
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        // This default is kept when parsing the error response throws, for example
                        // when response itself is null. If parsing succeeds but has no message,
                        // the Throwable message becomes null.
                        String errorMessage = "오류가 발생했습니다.";
                        try {
                            errorMessage = new Gson()
                                    .fromJson(response.d().A(), RoomResponse.class).error;
                        } catch (Exception e) {
                        }

                        callback.onFailure(new Throwable(errorMessage));
                    }
                }

                @Override
                public void b(B5.b_2<RoomResponse> call, Throwable t) {
                    // 재시도
                    if (retryCounter < 4) {
                        // Retries run while retryCounter is below 4, and the delay doubles each
                        // time. Delays are 1000, 2000, 4000 and 8000 ms, for 5 attempts and 15000
                        // ms of waiting in total before onFailure gets the last Throwable.
                        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                retry(category, chatId, callback, retryCounter, backoff);
                            }
                        }, backoff, TimeUnit.MILLISECONDS);
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        callback.onFailure(t);
                    }
                }
            });
        }

        // 채팅 문자 가져오기
        public void loadChats(String category, String chatId, String since, ResultCallback<ArrayList<ChatMessage>, String> callback) {
            // The same retry rules as loadRoom apply: 5 attempts, 1000 ms doubling.
            this.fetchChats(category, chatId, since, callback, 0, 1000);
        }

        // 채팅 문자 가져오기 (재시도 포함)
        private void fetchChats(String category, @NonNull String chatId, String since, ResultCallback<ArrayList<ChatMessage>, String> callback, final int retryCounter, final long backoff) {
            this.getService().getChats(category, chatId, since).A(new B5.d_2<ChatsResponse>() {
                // 재시도
                private void retry(String category, String chatId, String since, ResultCallback<ArrayList<ChatMessage>, String> callback, final int retryCounter, final long backoff) {
                    fetchChats(category, chatId, since, callback, retryCounter + 1, backoff * 2);
                }

                @Override
                public void a(B5.b_2<ChatsResponse> call, F_2<ChatsResponse> response) {
                    boolean isSuccess = true;
                    if (!isSuccessful(response) || !response.a().ok) {
                        isSuccess = false;
                    } else if (null == response.a().result) {
                        isSuccess = false;
                    }

                    if (isSuccess) {
                        ChatsResponse.ChatsResult result = response.a().result;
                        if (null != callback) {
                            // result.chats may be null if the server omits it. Only result itself
                            // is checked.
                            callback.onSuccess(result.chats, result.next);
                        }
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        String errorMessage = "오류가 발생했습니다.";
                        try {
                            errorMessage = new Gson()
                                    .fromJson(response.d().A(), ChatsResponse.class).error;
                        } catch (Exception e) {
                        }

                        callback.onFailure(new Throwable(errorMessage));
                    }
                }

                @Override
                public void b(B5.b_2<ChatsResponse> call, Throwable t) {
                    // 재시도
                    if (retryCounter < 4) {
                        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                retry(category, chatId, since, callback, retryCounter, backoff);
                            }
                        }, backoff, TimeUnit.MILLISECONDS);
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        callback.onFailure(t);
                    }
                }
            });
        }

        // 채팅 문자 보내기
        public void sendText(String category, String chatId, String text, Callback<Void> callback) {
            // The same retry rules apply here, so after a failure with no response the same text
            // can be posted up to 5 times.
            this.postText(category, chatId, text, callback, 0, 1000);
        }

        // 채팅 문자 보내기 (재시도 포함)
        private void postText(String category, String chatId, String text, Callback<Void> callback, final int retryCounter, final long backoff) {
            this.getService().sendMessage(category, chatId, new SendMessageBody(text)).A(new B5.d_2<EmptyResponse>() {
                // 재시도
                private void retry(String category, String chatId, String text, Callback<Void> callback, final int retryCounter, final long backoff) {
                    postText(category, chatId, text, callback, retryCounter + 1, backoff * 2);
                }

                @Override
                public void a(B5.b_2<EmptyResponse> call, F_2<EmptyResponse> response) {
                    boolean isSuccess = true;
                    if (!isSuccessful(response) || !response.a().ok) {
                        isSuccess = false;
                    }

                    if (isSuccess) {
                        if (null != callback) {
                            // Void callback, so success always carries null.
                            callback.onSuccess(null);
                        }
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        String errorMessage = "오류가 발생했습니다.";
                        try {
                            // Only the message field is read here, so parsing with ChatsResponse
                            // yields the same error string.
                            errorMessage = new Gson()
                                    .fromJson(response.d().A(), ChatsResponse.class).error;
                        } catch (Exception e) {
                        }

                        callback.onFailure(new Throwable(errorMessage));
                    }
                }

                @Override
                public void b(B5.b_2<EmptyResponse> call, Throwable t) {
                    // 재시도
                    if (retryCounter < 4) {
                        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                retry(category, chatId, text, callback, retryCounter, backoff);
                            }
                        }, backoff, TimeUnit.MILLISECONDS);
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        callback.onFailure(t);
                    }
                }
            });
        }

        // response definition: 채팅방 정보
        private class RoomResponse {
            /**
             * When this is false, the call fails even if the HTTP exchange succeeded.
             */
            @P3.c_2("success")
            public boolean ok;

            @P3.c_2("message")
            public String error;

            @P3.c_2("result")
            public RoomResult result;

            private class RoomResult {
                @P3.c_2("roomInfo")
                public ChatRoom room;
            }
        }

        // response definition: 채팅 문자내역
        private class ChatsResponse {
            @P3.c_2("success")
            public boolean ok;

            @P3.c_2("message")
            public String error;

            @P3.c_2("result")
            public ChatsResult result;

            private class ChatsResult {
                @P3.c_2("chats")
                public ArrayList<ChatMessage> chats;

                @P3.c_2("next")
                public String next;
            }
        }

        // response definition
        private class EmptyResponse {
            @P3.c_2("success")
            public boolean ok;

            @P3.c_2("message")
            public String error;
        }

        // request definition
        private class SendMessageBody {
            /**
             * The only field sent in the sendMessage request.
             */
            @P3.c_2("text")
            public String text;

            public SendMessageBody(String text) {
                this.setText(text);
            }

            public SendMessageBody setText(String text) {
                this.text = text;
                return this;
            }
        }
    }
}
