package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.text.ParseException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the network state and, depending on the mode, whether an endpoint
 * can be reached.
 */
public class NetworkConnectivityChecker implements ConnectivityChecker {

    /**
     * Mode without the endpoint check
     */
    public static final int MODE_OFF = 0;

    /**
     * Mode for basic check
     */
    public static final int MODE_BASIC = 1;

    /**
     * Default mode if any
     */
    public final static int MODE_DEFAULT = 1;

    /**
     * Connection timeout
     */
    private static final int CONNECT_TIMEOUT_MS = 90 * 1000;

    /**
     * Read timeout
     */
    private static final int READ_TIMEOUT_MS = 90 * 1000;

    /**
     * The sdk logging system
     */
    private static final Logger LOG = LoggerFactory.getLogger(NetworkConnectivityChecker.class);

    /**
     * The Application context
     */
    private Context context;

    /**
     * 
     * The constructor
     * 
     * @param context
     *            The application context
     */
    public NetworkConnectivityChecker(Context context) {
        this.context = context;
    }

    /**
     * 
     * This method checks if the received endPointUri belongs to https scheme
     * 
     * @param endPointUri
     *            The connection URI
     * @return A boolean value
     * @throws NetworkCheckException
     */
    private boolean isHttps(final String endPointUri) throws NetworkCheckException {
        URI uri = null;
        try {
            uri = new URI(endPointUri);
        } catch (URISyntaxException use) {
            // A URI syntax error gets code 3113 with subcode 1, the same pair used below for a
            // malformed URL.
            throw new NetworkCheckException(3113,
                    1, use.getMessage(), use);
        }
        // The comparison is case-sensitive, so a scheme written as "HTTPS" is not treated as https
        // here.
        return "https".equals(uri.getScheme());
    }

    /**
     * 
     * Opens a connection to the endpoint to check that it can be reached.
     * 
     * @param endPointUri
     *            The endPoint URl
     * @return A boolean success status
     * @throws NetworkCheckException
     */
    private boolean checkUrl(final String endPointUri) throws NetworkCheckException {
        HttpURLConnection connection = null;

        // Runs before the try block, so a syntax error in the URI throws directly and is not seen
        // by the catch clauses below.
        boolean httpsUrl = isHttps(endPointUri);

        try {
            URL url = new URL(endPointUri);
            connection = httpsUrl ? (HttpsURLConnection) url.openConnection()
                    : (HttpURLConnection) url.openConnection();

            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestProperty("Connection", "Keep-Alive");
            if (httpsUrl) {
                CertificateChain chain = new CertificateChain(new VerificationSettings(
                        0), new HashMap<String, String>());
                // Configured before connect(), so the certificate settings apply to this
                // handshake.
                chain.configureSsl((HttpsURLConnection) connection);
            }
            connection.connect();
            // Any HTTP status counts as reachable. The status is only logged, and the method
            // returns true.
            int responseCode = connection.getResponseCode();

            LOG.debug("Check for url [" + endPointUri + "] HTTP status: " + responseCode);
        } catch (final MalformedURLException mal) {
            // this exception is extension of IOException, so must be catched
            // before it
            throw new NetworkCheckException(3113,
                    1,
                    "Malformed url. No legal protocol founded in endpoint: " + endPointUri); //$NON-NLS-1$

        } catch (final SslContextException sslContextException) {
            throw new NetworkCheckException(3126,
                    2,
                    "Error initiating SSL Context. " //$NON-NLS-1$
                            + sslContextException, sslContextException);
        } catch (final SSLException sslException) {
            // Ssl exception is extension of IOException, must be released
            // before IOException
            throw new NetworkCheckException(3126,
                    4, "SSL error. " + sslException, //$NON-NLS-1$
                    sslException);
        } catch (final SocketTimeoutException socketTimeout) {
            // Socket timeout is extension of InterruptedIOException and
            // InterruptedIOException is extension of IOException, so must be
            // released before the respective catches
            throw new NetworkCheckException(3122,
                    1,
                    "Timeout reading or accepting socket. " + socketTimeout, //$NON-NLS-1$
                    socketTimeout);
        } catch (final InterruptedIOException interrupted) {
            // InterruptedIOException is extension of IOException, so must be
            // released before the respective catches
            throw new NetworkCheckException(3122,
                    2,
                    "Error reading or accepting socket. " + interrupted, interrupted); //$NON-NLS-1$
        } catch (final SocketException se) {
            // SocketException is extension of IOException, so must be catched
            // before the generic IOException
            if (se.getMessage() != null) {
                // Socket errors are sorted by their message, ignoring case. A null message falls
                // through to subcode 5.
                if (se.getMessage().matches("(?i).*connection reset by peer.*")) { //$NON-NLS-1$
                    throw new NetworkCheckException(3122,
                            3, se.toString(), se);

                } else if (se.getMessage().matches("(?i).*socket closed.*")) { //$NON-NLS-1$
                    throw new NetworkCheckException(3122,
                            4, se.toString(), se);
                }
            }
            throw new NetworkCheckException(3122,
                    5, "Error creating or accessing socket. " //$NON-NLS-1$
                            + se, se);
        } catch (final UnknownHostException unknown) {
            // UnknownHostException is extension of IOException, so must be
            // catched before the IOException
            throw new NetworkCheckException(3122,
                    6, "Unable to resolve host [" + endPointUri //$NON-NLS-1$
                            + "]: No address associated with hostname", unknown); //$NON-NLS-1$
        } catch (IOException e) {
            throw new NetworkCheckException(3122,
                    7, "Error connecting to the server. [" //$NON-NLS-1$
                            + endPointUri + "]. " + e, e); //$NON-NLS-1$
        } catch (final RuntimeException e) {
            // classify wrapped certificate and SSL errors by their cause
            if (e.getCause() != null) {
                // Only the direct cause is checked. A certificate error nested more deeply ends up
                // under subcode 15.
                if (e.getCause() instanceof SSLPeerUnverifiedException) {
                    throw new NetworkCheckException(3124,
                            1, e.toString(), e);
                } else if (e.getCause() instanceof CertificateExpiredException) {
                    throw new NetworkCheckException(3123,
                            1, e.toString(), e);
                } else if (e.getCause() instanceof CertificateNotYetValidException) {
                    throw new NetworkCheckException(3123,
                            3, e.toString(), e);
                } else if (e.getCause() instanceof ParseException) {
                    throw new NetworkCheckException(3125,
                            e.toString(), e);
                }
            }
            throw new NetworkCheckException(3122,
                    15, e.toString(), e);
        } catch (final Exception e) {
            // general catch for not expected scenarios
            throw new NetworkCheckException(3122,
                    16, e.toString(), e);
        } finally {
            if (connection != null) {
                // Runs on every path, so the connection is released even when one of the catch
                // clauses throws.
                connection.disconnect();
            }
        }
        return true;
    }

    @Override
    public boolean isReachable(String endPointUri) throws NetworkCheckException {
        return this.isReachableInMode(endPointUri, MODE_DEFAULT);
    }

    @Override
    public boolean isReachableInMode(String endPointUri, int mode) throws NetworkCheckException {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null value means there is no active network. That returns false without throwing.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            LOG.debug("Invalid NetworkInfo object. Assuming no connection.");
            return false;
        }

        if (info.isConnected()) {
            LOG.debug("Preliminary tests passed, evaluating check mode [" + mode + "].");

            // MODE_OFF checks only that the device is connected. Any other mode value, not just
            // MODE_BASIC, opens a connection to the endpoint.
            if (mode != MODE_OFF) {
                return checkUrl(endPointUri);
            }

            return true;
        }

        return false;
    }
}
