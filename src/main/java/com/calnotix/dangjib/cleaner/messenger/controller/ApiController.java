/*
 * Wraps a Retrofit client for a chat backend and offers its four endpoints as asynchronous methods
 * that report to caller-supplied callbacks. The constructor builds one Retrofit instance whose
 * OkHttp client runs addCommonHeaders on every request, so callers never pass identity or app
 * headers themselves. getChatApi lazily creates one ChatApi, which lazily creates the ChatService
 * proxy from that Retrofit instance on first use. Each response is unwrapped from a shared
 * envelope of success flag, message and result. Transport failures on room info, chat history and
 * sending are retried with doubling delays, while a reply that arrives but reports failure is
 * passed to the callback at once.
 */
package com.calnotix.dangjib.cleaner.messenger.controller;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.parse.DParse;
import com.parse.Parse;
import com.calnotix.dangjib.cleaner.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import model.ChatMessage;
import model.ChatRoom;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public final class ApiController {
    /**
     * Set once by the constructor and read by ChatApi.getService() when it builds the proxy.
     */
    private Retrofit retrofit;
    /**
     * Created on the first getChatApi() call and reused after that, so every caller shares one
     * ChatApi and one ChatService proxy.
     */
    private ChatApi chatApi;

    /**
     * Used where one request yields two values: loadChats passes the message list and the result's
     * next value to onSuccess.
     */
    public interface ResultCallback<T1, T2> {
        void onSuccess(T1 data1, T2 data2);

        void onFailure(Throwable throwable);
    }

    /**
     * Single-value callback; sendText passes null to onSuccess because the send endpoint carries
     * no result.
     */
    public interface Callback<T> {
        void onSuccess(T data);

        void onFailure(Throwable throwable);
    }

    // internal: HTTP 응답 확인
    private static boolean isSuccessful(Response<?> response) {
        // A null response, a false isSuccessful(), or a null body() all count as failure. Callers dereference
        // response.body() right after this check returns true.
        return null != response && response.isSuccessful() && null != response.body();
    }

    // internal: 기본 HTTP header 처리
    private static okhttp3.Response addCommonHeaders(Interceptor.Chain chain) throws IOException {
        // newBuilder() copies the outgoing request so headers can be added before handing it on
        // through chain.proceed().
        Request.Builder requestBuilder = chain.request().newBuilder();

        // 설치한 단말기
        String installationId = DParse.ParseInstallation.getInstallationIdInternal();
        // The installation and session headers are optional: with no installation id, or no
        // current session token, the header is left off rather than sent empty.
        if (!TextUtils.isEmpty(installationId)) {
            requestBuilder.header("x-dangjib-installation-id", installationId);
        }

        // 로그인 인증
        String sessionToken = DParse.ParseUser.getCurrentSessionToken();
        if (!TextUtils.isEmpty(sessionToken)) {
            requestBuilder.header("x-dangjib-session-token", sessionToken);
        }

        // The application id and client key are string resources read through the application
        // context Parse holds; the other headers are fixed values plus the device's OS release.
        Context context = Parse.getApplicationContext();
        // header() replaces any value of the same name already on the request, so these values win
        // over a per-call header with the same name.
        return chain.proceed(requestBuilder
                .header("x-dangjib-application-id", context.getString(R.string.dp_application_id))
                .header("x-dangjib-client-key", context.getString(R.string.dp_client_key))
                .header("x-dangjib-app-build-version", String.valueOf(68))
                .header("x-dangjib-app-display-version", "3.6.2")
                .header("x-dangjib-os-version", Build.VERSION.RELEASE)
                .header("x-dangjib-app-identifier", "com.calnotix.dangjib.cleaner")
                .header("x-dangjib-device-type", "android")
                .build());
    }

    /**
     * baseUrl must be non-empty, or IllegalStateException is thrown; Retrofit itself also requires
     * a valid HTTP URL ending in '/', or the relative paths in ChatService will not resolve under
     * it.
     */
    public ApiController(String baseUrl) {
        if (null == this.retrofit) {
            if (TextUtils.isEmpty(baseUrl)) {
                throw new IllegalStateException("baseUrl is not defined in ApiController.");
            }

            // Gson converts both the request body and the JSON envelopes; the interceptor runs on
            // every call, including the new call made by each retry.
            this.retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(new OkHttpClient.Builder()
                            .addInterceptor(ApiController::addCommonHeaders)
                            .build())
                    .build();
        }
    }

    public ChatApi getChatApi() {
        if (null == this.chatApi) {
            this.chatApi = new ChatApi();
        }

        return this.chatApi;
    }

    /**
     * Relative paths are resolved against baseUrl, with category and id placed as path segments;
     * when since is null Retrofit leaves the next query parameter off.
     */
    private interface ChatService {
        /** 참여중인 채팅방 목록 */
        @GET("provider/{category}/chat")
        Call<ChatApi.RoomResponse> getRooms(
                @Path("category") String category
        );

        /** 참여중인 채팅방 정보 */
        @GET("provider/{category}/chat/{id}/info")
        Call<ChatApi.RoomResponse> getRoomInfo(
                @Path("category") String category,
                @Path("id") String id
        );

        /** 채팅 대화내용 */
        @GET("provider/{category}/chat/{id}")
        Call<ChatApi.ChatsResponse> getChats(
                @Path("category") String category,
                @Path("id") String id,
                @Query("next") String since
        );

        /** 채팅 문자 보내기 */
        @POST("provider/{category}/chat/{id}")
        Call<ChatApi.EmptyResponse> sendMessage(
                @Path("category") String category,
                @Path("id") String id,
                @Body ChatApi.SendMessageBody body
        );
    }

    // api: 채팅
    public final class ChatApi {
        /**
         * Null until getService() is first called; every later call reuses the same proxy.
         */
        private ChatService service;

        private ChatService getService() {
            if (null == this.service) {
                // ChatApi is an inner class, so this reads the enclosing controller's retrofit
                // field.
                this.service = retrofit.create(ChatService.class);
            }

            return this.service;
        }

        public ChatApi() {
        }

        // 채팅방 목록
        public void loadRooms(String category, Callback<ArrayList<ChatRoom>> callback) {
            // Unlike the other loaders this call has no retry: a transport error goes straight to
            // callback.onFailure. callback is invoked without a null check, so it must not be
            // null.
            this.getService().getRooms(category).enqueue(new retrofit2.Callback<RoomResponse>() {
                @Override
                public void onResponse(Call<RoomResponse> call, Response<RoomResponse> response) {
                    // Success needs HTTP 2xx, a body, success true and a non-null result; the
                    // rooms list itself may still be null if the server leaves it out.
                    if (isSuccessful(response) && response.body().ok && null != response.body().result) {
                        callback.onSuccess(response.body().result.rooms);
                    } else {
                        // Every server-side failure here, including a 2xx reply with success
                        // false, gets the same fixed message; the server's message field is not
                        // read.
                        callback.onFailure(new Throwable("오류가 발생했습니다."));
                    }
                }

                @Override
                public void onFailure(Call<RoomResponse> call, Throwable t) {
                    callback.onFailure(t);
                }
            });
        }

        // 채팅방 정보
        public void loadRoom(String category, String chatId, Callback<ChatRoom> callback) {
            // Starts the attempt chain at counter 0 with a 1000 ms first delay.
            this.fetchRoom(category, chatId, callback, 0, 1000);
        }

        // 채팅방 정보 가져오기 (재시도 포함)
        private void fetchRoom(String category, String chatId, Callback<ChatRoom> callback, final int retryCounter, final long backoff) {
            // Only onFailure() retries. A response that arrives but fails isSuccessful or has ok false
            // goes straight to onFailure without a retry. A null result is also a failure even
            // when ok is true.
            this.getService().getRoomInfo(category, chatId).enqueue(new retrofit2.Callback<RoomResponse>() {
                // 재시도
                private void retry(String category, String chatId, Callback<ChatRoom> callback, final int retryCounter, final long backoff) {
                    // Each retry doubles the delay. Attempts 0 to 3 fail and wait 1000, 2000, 4000
                    // and 8000 ms before the next one, so at most five requests go out, about 15 s
                    // of waiting in all.
                    fetchRoom(category, chatId, callback, retryCounter + 1, backoff * 2);
                }

                @Override
                public void onResponse(Call<RoomResponse> call, Response<RoomResponse> response) {
                    boolean isSuccess = true;
                    if (!isSuccessful(response) || !response.body().ok) {
                        isSuccess = false;
                    } else if (null == response.body().result) {
                        isSuccess = false;
                    }

                    if (isSuccess) {
                        RoomResponse.RoomResult result = response.body().result;
                        if (null != callback) {
                            callback.onSuccess(result.room);
                        }
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        // If the reply was an HTTP error, the server's message from the error body
                        // replaces the default text. For a 2xx reply with success false or no
                        // result, errorBody() is null, the exception is swallowed, and the default
                        // text stays.
                        String errorMessage = "오류가 발생했습니다.";
                        try {
                            errorMessage = new Gson()
                                    .fromJson(response.errorBody().string(), RoomResponse.class).error;
                        } catch (Exception e) {
                        }

                        callback.onFailure(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<RoomResponse> call, Throwable t) {
                    // 재시도
                    if (retryCounter < 4) {
                        // A fresh single-thread scheduler for each retry; it only delays the next
                        // attempt, which is enqueued through Retrofit again.
                        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                retry(category, chatId, callback, retryCounter, backoff);
                            }
                        }, backoff, TimeUnit.MILLISECONDS);
                        // The delayed retry still runs; the thread ends after it.
                        scheduledExecutorService.shutdown();
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        // Reached when attempt 4, the fifth request, also fails; its transport
                        // error is passed on unchanged.
                        callback.onFailure(t);
                    }
                }
            });
        }

        // 채팅 문자 가져오기
        public void loadChats(String category, String chatId, String since, ResultCallback<ArrayList<ChatMessage>, String> callback) {
            // ResultCallback gets the result's next value as its second argument, which a caller
            // can send back as since on a later call.
            this.fetchChats(category, chatId, since, callback, 0, 1000);
        }

        // 채팅 문자 가져오기 (재시도 포함)
        private void fetchChats(String category, @NonNull String chatId, String since, ResultCallback<ArrayList<ChatMessage>, String> callback, final int retryCounter, final long backoff) {
            this.getService().getChats(category, chatId, since).enqueue(new retrofit2.Callback<ChatsResponse>() {
                // 재시도
                private void retry(String category, String chatId, String since, ResultCallback<ArrayList<ChatMessage>, String> callback, final int retryCounter, final long backoff) {
                    // Same doubling schedule as fetchRoom; since is resent unchanged, so each
                    // retry asks for the same data.
                    fetchChats(category, chatId, since, callback, retryCounter + 1, backoff * 2);
                }

                @Override
                public void onResponse(Call<ChatsResponse> call, Response<ChatsResponse> response) {
                    boolean isSuccess = true;
                    if (!isSuccessful(response) || !response.body().ok) {
                        isSuccess = false;
                    } else if (null == response.body().result) {
                        isSuccess = false;
                    }

                    if (isSuccess) {
                        ChatsResponse.ChatsResult result = response.body().result;
                        if (null != callback) {
                            // Either value may be null if the server leaves chats or next out of
                            // the result.
                            callback.onSuccess(result.chats, result.next);
                        }
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        String errorMessage = "오류가 발생했습니다.";
                        try {
                            // The server's message is taken from the error body when there is one;
                            // otherwise the default text is kept.
                            errorMessage = new Gson()
                                    .fromJson(response.errorBody().string(), ChatsResponse.class).error;
                        } catch (Exception e) {
                        }

                        callback.onFailure(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<ChatsResponse> call, Throwable t) {
                    // 재시도
                    if (retryCounter < 4) {
                        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                retry(category, chatId, since, callback, retryCounter, backoff);
                            }
                        }, backoff, TimeUnit.MILLISECONDS);
                        // The delayed retry still runs; the thread ends after it.
                        scheduledExecutorService.shutdown();
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        // After five failed requests the last transport error is passed on
                        // unchanged.
                        callback.onFailure(t);
                    }
                }
            });
        }

        // 채팅 문자 보내기
        public void sendText(String category, String chatId, String text, Callback<Void> callback) {
            // Retried on transport failure with the same text, on the same 1000 ms doubling
            // schedule as fetchRoom.
            this.postText(category, chatId, text, callback, 0, 1000);
        }

        // 채팅 문자 보내기 (재시도 포함)
        private void postText(String category, String chatId, String text, Callback<Void> callback, final int retryCounter, final long backoff) {
            // A new SendMessageBody is built for each attempt from the same text, and Gson sends
            // it as a JSON object with a single text field.
            this.getService().sendMessage(category, chatId, new SendMessageBody(text)).enqueue(new retrofit2.Callback<EmptyResponse>() {
                // 재시도
                private void retry(String category, String chatId, String text, Callback<Void> callback, final int retryCounter, final long backoff) {
                    postText(category, chatId, text, callback, retryCounter + 1, backoff * 2);
                }

                @Override
                public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                    boolean isSuccess = true;
                    // No result is required here; a 2xx reply with a body and success true is
                    // enough.
                    if (!isSuccessful(response) || !response.body().ok) {
                        isSuccess = false;
                    }

                    if (isSuccess) {
                        if (null != callback) {
                            callback.onSuccess(null);
                        }
                        return;
                    }

                    // 실패 처리
                    if (null != callback) {
                        String errorMessage = "오류가 발생했습니다.";
                        try {
                            // Only the message field of the parsed error body is read, and
                            // ChatsResponse maps message to error the same way EmptyResponse does.
                            errorMessage = new Gson()
                                    .fromJson(response.errorBody().string(), ChatsResponse.class).error;
                        } catch (Exception e) {
                        }

                        callback.onFailure(new Throwable(errorMessage));
                    }
                }

                @Override
                public void onFailure(Call<EmptyResponse> call, Throwable t) {
                    // 재시도
                    if (retryCounter < 4) {
                        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                retry(category, chatId, text, callback, retryCounter, backoff);
                            }
                        }, backoff, TimeUnit.MILLISECONDS);
                        // The delayed retry still runs; the thread ends after it.
                        scheduledExecutorService.shutdown();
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
             * Gson leaves ok false when success is missing from the JSON, so a missing flag counts
             * as failure.
             */
            @SerializedName("success")
            public boolean ok;

            @SerializedName("message")
            public String error;

            /**
             * Null when the server sends no result; each caller checks for null before reading it.
             */
            @SerializedName("result")
            public RoomResult result;

            /**
             * One shape serves both room endpoints: loadRooms reads rooms and fetchRoom reads
             * room, so each reply only needs to fill its own field.
             */
            private class RoomResult {
                @SerializedName("roomInfo")
                public ChatRoom room;

                @SerializedName("rooms")
                public ArrayList<ChatRoom> rooms;
            }
        }

        // response definition: 채팅 문자내역
        private class ChatsResponse {
            @SerializedName("success")
            public boolean ok;

            @SerializedName("message")
            public String error;

            @SerializedName("result")
            public ChatsResult result;

            private class ChatsResult {
                @SerializedName("chats")
                public ArrayList<ChatMessage> chats;

                /**
                 * Passed to the ResultCallback as its second value, next to the chats list.
                 */
                @SerializedName("next")
                public String next;
            }
        }

        // response definition
        private class EmptyResponse {
            @SerializedName("success")
            public boolean ok;

            @SerializedName("message")
            public String error;
        }

        // request definition
        private class SendMessageBody {
            /**
             * Serialized as the JSON body of sendMessage.
             */
            @SerializedName("text")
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
