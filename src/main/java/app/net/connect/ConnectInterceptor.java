package app.net.connect;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * Opens a connection to the target server and proceeds to the next interceptor.
 */
public final class ConnectInterceptor implements Interceptor {
    public final OkHttpClient client;

    public ConnectInterceptor(OkHttpClient client) {
        this.client = client;
    }

    @Override public Response intercept(Interceptor.Chain chain) {
        // Works only inside a RealInterceptorChain; any other Chain fails this cast.
        RealInterceptorChain realChain = (RealInterceptorChain) chain;
        Request request = realChain.request();
        StreamAllocation streamAllocation = realChain.streamAllocation();

        // Every method other than GET gets the extensive health checks.
        boolean doExtensiveHealthChecks = !request.method().equals("GET");

        // The stream is opened before proceeding, so later interceptors get a connected stream for
        // this request.
        return realChain.proceed(request, streamAllocation, streamAllocation.newStream(chain, doExtensiveHealthChecks));
    }
}
