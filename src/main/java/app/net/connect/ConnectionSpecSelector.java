package app.net.connect;

import okhttp3.ConnectionSpec;
import okhttp3.internal.Internal;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.net.UnknownServiceException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

/**
 * Hands out connection specs in list order across attempts for one connection. Example: specs A, B
 * and C, with A and C compatible. The first call applies A and allows fallback. After a retryable
 * failure, the next call skips B, applies C and leaves no fallback, so a further call throws.
 */
final class ConnectionSpecSelector {
  private final List<ConnectionSpec> connectionSpecs;
  /**
   * Where the next search starts; it only moves forward.
   */
  private int nextModeIndex = 0;
  private boolean isFallbackPossible;
  private boolean isFallback;

  ConnectionSpecSelector(List<ConnectionSpec> connectionSpecs) {
    this.connectionSpecs = connectionSpecs;
  }

  private boolean hasLaterCompatibleSpec(SSLSocket sslSocket) {
    for (int i = nextModeIndex; i < connectionSpecs.size(); i++) {
      if (connectionSpecs.get(i).isCompatible(sslSocket)) {
        return true;
      }
    }

    return false;
  }

  ConnectionSpec configureSecureSocket(SSLSocket sslSocket) throws UnknownServiceException {
    ConnectionSpec tlsConfiguration = null;
    for (int i = nextModeIndex, size = connectionSpecs.size(); i < size; i++) {
      ConnectionSpec connectionSpec = connectionSpecs.get(i);
      if (connectionSpec.isCompatible(sslSocket)) {
        tlsConfiguration = connectionSpec;
        // Advancing past the chosen spec makes a retry try the next compatible one, never the same
        // one again.
        nextModeIndex = i + 1;
        break;
      }
    }

    if (tlsConfiguration == null) {
      // Either no remaining spec is compatible with the protocols the socket supports, or this is
      // a retry after a connection failure and no compatible spec is left.
      throw new UnknownServiceException(
          "Unable to find acceptable protocols. isFallback=" + isFallback
              + ", modes=" + connectionSpecs
              + ", supported protocols=" + Arrays.toString(sslSocket.getEnabledProtocols()));
    }

    // Computed after advancing, so it asks whether a spec after this one remains.
    isFallbackPossible = hasLaterCompatibleSpec(sslSocket);

    // isFallback is true on every call after a failed attempt, so the applied configuration is
    // marked as a fallback.
    Internal.instance.apply(tlsConfiguration, sslSocket, isFallback);

    return tlsConfiguration;
  }

  /**
   * Returns true if {@code e} indicates that another attempt should be made with a different
   * {@code SSLSocketFactory}. This only happens if the failure is a handshake failure (i.e. cipher
   * suite mismatch), there is a fallback possible, and the failure wasn't a connection failure,
   * protocol error, cert failure, or another failure type.
   */
  boolean shouldRetryConnection(IOException exception) {
    // Set before any check, so even a failure that is not retried marks later configurations as
    // fallbacks.
    isFallback = true;

    // If there was no fallback suites do not bother.
    if (!isFallbackPossible) {
      return false;
    }

    if (exception instanceof ProtocolException) {
      return false;
    }

    if (exception instanceof InterruptedIOException) {
      return false;
    }

    // Handshake failures caused by certificates are not retried. Other handshake failures reach
    // the final SSLException check and are retried.
    if (exception instanceof SSLHandshakeException
        && exception.getCause() instanceof CertificateException) {
      return false;
    }

    // This is a subclass of SSLException, so it must be excluded before the final check.
    if (exception instanceof SSLPeerUnverifiedException) {
      return false;
    }

    return exception instanceof SSLException;
  }
}
