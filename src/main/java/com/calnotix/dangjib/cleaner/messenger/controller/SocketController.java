/*
 * Manages one WebSocket connection to a chat server and routes its incoming JSON envelopes to
 * listeners. getSocket builds the client lazily with the same identity and app headers the HTTP
 * client sends, and connect opens it after first having Play services update the security
 * provider. Each incoming frame goes raw to the messenger first, then is parsed as an Envelope and
 * dispatched on service and action to the sent or read listener. The closed flag, shared by
 * close(), getSocket() and the client's onClose(), decides whether a dropped connection is
 * reopened after one second. SocketMessenger sends outgoing frames only while the socket is open.
 */
package com.calnotix.dangjib.cleaner.messenger.controller;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.android.gms.security.ProviderInstaller;
import com.parse.DParse;
import com.parse.Parse;
import com.calnotix.dangjib.cleaner.R;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLParameters;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import shared.Listener;

/**
 * Owns one socket at a time. closed stops the automatic reconnect in onClose(). close() sets it, and
 * building a new socket in getSocket() clears it.
 */
public final class SocketController {
    private String url;
    private SocketMessenger messenger;
    /**
     * Null until getSocket() builds it and again after close(); connect() swaps out a client that
     * is closing or closed.
     */
    private WebSocketClient socket;
    private boolean closed;
    /**
     * Held by the controller rather than the client, so it stays registered across rebuilt
     * sockets.
     */
    private SocketListener listener;

    /**
     * Receives open and close events from the current client; onClosed fires on every close,
     * including ones followed by an automatic reconnect.
     */
    public interface SocketListener {
        void onOpen(ServerHandshake handshake);

        void onClosed(int code, String reason, boolean remote);
    }

    // socket: envelope
    public class Envelope {
        /**
         * service and action pick the handler in onMessage(). Unknown pairs are ignored.
         */
        @SerializedName("service")
        public String service;

        @SerializedName("action")
        public String action;

        /**
         * markRead sends v1; the value of an incoming frame is not checked.
         */
        @SerializedName("version")
        public String version;

        /**
         * Kept as a raw JsonObject and turned into MessageData or ReadRequest only after service
         * and action are known.
         */
        @SerializedName("payload")
        public JsonObject payload;
    }

    // socket: messager
    public final class SocketMessenger {
        /**
         * Each listener is optional; when one is null, onMessage skips that event.
         */
        private Listener<MessageData> sentListener;
        /**
         * Gets each incoming frame's text before parsing, whatever its service or action.
         */
        private Listener<String> rawListener;
        private Listener<ReadRequest> readListener;

        public SocketMessenger setSentListener(Listener<MessageData> sentListener) {
            this.sentListener = sentListener;
            return this;
        }

        public SocketMessenger setRawListener(Listener<String> rawListener) {
            this.rawListener = rawListener;
            return this;
        }

        public SocketMessenger setReadListener(Listener<ReadRequest> readListener) {
            this.readListener = readListener;
            return this;
        }

        public SocketController getController() {
            return SocketController.this;
        }

        public SocketMessenger send(JsonObject message) {
            // Messages are silently dropped when there is no socket or it is not open. Nothing is
            // queued.
            if (null != socket && socket.isOpen()) {
                // The JsonObject is sent as given, without being wrapped in an Envelope.
                socket.send(new Gson().toJson(message));
            }
            return this;
        }

        /**
         * Sends a chat/read envelope whose payload carries the opponent value; like send(), it
         * does nothing while the socket is not open.
         */
        public SocketMessenger markRead(String opponent) {
            if (null != socket && socket.isOpen()) {
                Envelope envelope = new Envelope();
                {
                    envelope.service = "chat";
                    envelope.action = "read";
                    // The ReadRequest is serialized and parsed back to get a JsonObject payload for the
                    // envelope.
                    envelope.payload = new Gson().fromJson(new Gson().toJson(new ReadRequest(opponent)), JsonObject.class);
                    envelope.version = "v1";
                }

                socket.send(new Gson().toJson(envelope));
            }
            return this;
        }

        /**
         * Parsed from the payload of incoming chat/sent envelopes; the timeLabel field lands in
         * timestamp, and sentAt and unread are kept as strings.
         */
        public class MessageData {
            @SerializedName("id")
            public String id;

            @SerializedName("isMine")
            public boolean isMine;

            @SerializedName("text")
            public String text;

            @SerializedName("sentAt")
            public String sentAt;

            @SerializedName("timeLabel")
            public String timestamp;

            @SerializedName("unread")
            public String unread;

            @SerializedName("opponent")
            public String opponent;
        }

        /**
         * Used in both directions: markRead serializes it as the outgoing payload, and incoming
         * chat/read payloads are parsed into it.
         */
        public class ReadRequest {
            @SerializedName("opponent")
            public String opponent;

            public ReadRequest(String opponent) {
                this.setOpponent(opponent);
            }

            public ReadRequest setOpponent(String opponent) {
                this.opponent = opponent;
                return this;
            }
        }
    }

    /**
     * Only stores url; it is validated, and the client built, on the first getSocket() or
     * connect().
     */
    public SocketController(String url) {
        this.url = url;
    }

    public SocketMessenger getMessenger() {
        if (null == this.messenger) {
            this.messenger = new SocketMessenger();
        }
        return this.messenger;
    }

    // 소켓 연결
    public SocketController connect(@NonNull Context context) {
        // getSocket() builds a client if there is none.
        WebSocketClient socket = this.getSocket();
        // A WebSocketClient can be connected only once, so a client that is closing or closed is
        // dropped and a new one built; close() sets closed, and the new getSocket() clears it
        // again.
        if (socket.isClosing() || socket.isClosed()) {
            this.close();
            socket = this.getSocket();
        }

        // If either Play services exception is thrown, connect() is skipped and the socket stays
        // unconnected. Only the repairable case shows a notification.
        try {
            // Has Play services update the security provider before the TLS connection is
            // attempted.
            ProviderInstaller.installIfNeeded(context);

            if (!socket.isOpen()) {
                // connect() returns at once and opens the connection on the client's own thread;
                // the result arrives through onOpen or onClose.
                socket.connect();
            }
        } catch (GooglePlayServicesNotAvailableException e) {
        } catch (GooglePlayServicesRepairableException e) {
            GoogleApiAvailability.getInstance().showErrorNotification(context, e.getConnectionStatusCode());
        }

        return this;
    }

    // 소켓 종료
    public SocketController close() {
        // Set before socket.close() so that onClose(), when it fires for this close, does not schedule a reconnect.
        closed = true;

        if (null != socket) {
            socket.close();
            // With the field cleared, the next getSocket() builds a new client, and a pending
            // reconnect task sees that its socket is no longer current.
            socket = null;
        }

        return this;
    }

    /**
     * Builds a client only when there is none: url must be non-empty and parse as a URI, or
     * IllegalStateException is thrown.
     */
    public WebSocketClient getSocket() {
        if (null == this.socket) {
            if (TextUtils.isEmpty(this.url)) {
                throw new IllegalStateException("url is not defined in ReactController.");
            }

            // A URI syntax error is caught here and turned into the IllegalStateException below.
            URI requestUri = null;
            try {
                requestUri = new URI(this.url);
            } catch (Exception e) {
            }

            if (null == requestUri) {
                throw new IllegalStateException("invalid url is given in ReactController.");
            }

            // The headers are fixed when the client is built; reconnect() reuses this client, so a
            // session token that changes later is sent only once a new client is built.
            Context context = Parse.getApplicationContext();
            Map<String, String> httpHeaders = new HashMap<>();
            {
                // 설치한 단말기
                String installationId = DParse.ParseInstallation.getInstallationIdInternal();
                if (!TextUtils.isEmpty(installationId)) {
                    httpHeaders.put("x-dangjib-installation-id", installationId);
                }

                // 로그인 인증
                String sessionToken = DParse.ParseUser.getCurrentSessionToken();
                if (!TextUtils.isEmpty(sessionToken)) {
                    httpHeaders.put("x-dangjib-session-token", sessionToken);
                }

                httpHeaders.put("x-dangjib-application-id", context.getString(R.string.dp_application_id));
                httpHeaders.put("x-dangjib-client-key", context.getString(R.string.dp_client_key));
                httpHeaders.put("x-dangjib-app-build-version", String.valueOf(68));
                httpHeaders.put("x-dangjib-app-display-version", "3.6.2");
                httpHeaders.put("x-dangjib-os-version", Build.VERSION.RELEASE);
                httpHeaders.put("x-dangjib-app-identifier", "com.calnotix.dangjib.cleaner");
                httpHeaders.put("x-dangjib-device-type", "android");
            }

            // 소켓 생성
            this.socket = new WebSocketClient(requestUri, httpHeaders) {
                @Override
                public void onError(Exception ex) {
                }

                // 메시지 수신
                @Override
                public void onMessage(final String message) {
                    // rawListener sees the text before parsing, so it also gets frames that match
                    // no handler.
                    if (null != SocketController.this.messenger
                            && null != SocketController.this.messenger.rawListener) {
                        SocketController.this.messenger.rawListener.onEvent(message);
                    }

                    // A service or action not matched below is ignored, and so is any chat frame
                    // while no messenger exists.
                    Envelope envelope = new Gson().fromJson(message, Envelope.class);
                    switch (envelope.service) {
                        case "chat": {
                            if (null != SocketController.this.messenger) {
                                switch (envelope.action) {
                                    case "sent": {
                                        if (null != SocketController.this.messenger.sentListener) {
                                            // The payload JsonObject is converted straight to
                                            // MessageData with no round trip through text.
                                            SocketController.this.messenger.sentListener.onEvent(
                                                    new Gson().fromJson(envelope.payload, SocketMessenger.MessageData.class));
                                        }
                                        break;
                                    }

                                    case "read": {
                                        if (null != SocketController.this.messenger.readListener) {
                                            SocketController.this.messenger.readListener.onEvent(
                                                    new Gson().fromJson(envelope.payload, SocketMessenger.ReadRequest.class));
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // internal: handshake 전달
                @Override
                public void onOpen(final ServerHandshake handshake) {
                    if (null != SocketController.this.listener) {
                        SocketController.this.listener.onOpen(handshake);
                    }
                }

                // 연결 종료
                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Reconnects the same socket 1000 ms later unless close() set closed, or has
                    // dropped or replaced this socket by then.
                    if (!SocketController.this.closed) {
                        // Captured so the delayed task can check whether this client is still the
                        // controller's current socket.
                        final WebSocketClient dropped = this;
                        // 1초 후 현재 소켓으로 재연결
                        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                        scheduledExecutorService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (dropped == SocketController.this.socket) {
                                    // reconnect() reuses this same client object, which
                                    // WebSocketClient allows where a second connect() is refused.
                                    dropped.reconnect();
                                }
                            }
                        }, 1000, TimeUnit.MILLISECONDS);
                        // The delayed reconnect still runs; the thread ends after it.
                        scheduledExecutorService.shutdown();
                    }

                    // The listener hears of every close before any scheduled reconnect runs.
                    if (null != SocketController.this.listener) {
                        SocketController.this.listener.onClosed(code, reason, remote);
                    }
                }

                // internal: skip default SSL parameters below Android 7.0 (API 24)
                @Override
                protected void onSetSSLParameters(SSLParameters sslParameters) {
                    // Build.VERSION_CODES.N is API 24; only from there on does the base method
                    // apply its default SSL parameters.
                    if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                        super.onSetSSLParameters(sslParameters);
                    }
                }
            };

            // Both options take effect on the TCP socket opened by connect() or reconnect().
            this.socket.setReuseAddr(true);
            this.socket.setTcpNoDelay(true);

            // Cleared only here, so close() followed by getSocket() or connect() turns automatic
            // reconnect back on for the new client.
            this.closed = false;
        }

        return this.socket;
    }

    // 콜백 등록
    public SocketController setListener(SocketListener listener) {
        this.listener = listener;
        return this;
    }
}
