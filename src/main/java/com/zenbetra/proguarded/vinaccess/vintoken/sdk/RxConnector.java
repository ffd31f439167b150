package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RX Version Connector.
 */
public class RxConnector extends AbstractConnector {
/*-----------------------------------------------
* LOGGER
*//*---------------------------------------------*/
    private final static Logger logger = LoggerFactory.getLogger(RxConnector.class);

    /**
     * Mode r2/r3.
     */
    private AuthMode mode;

    /**
     * Instantiates a new Rx connector.
     *
     * @param mode the Versión RXAPI
     */
    public RxConnector(AuthMode mode) {
        this.mode = mode;
    }

    /**
     * Send request
     *
     * @param request the request
     * @param params  the additional params
     * @param cc      the CC (optional)
     * @param method  the rest method (http)
     * @return the http response
     * @throws NetworkTimeoutException the network timeout exception
     */
    private HttpResponse sendRequest(BaseRequest request, Map<String,String> params, CertificateChain cc, HttpMethod method) throws NetworkTimeoutException {
        try {
            return sendRequest(request.toJsonString(), params, cc, method);
        } catch (JSONException e) {
            // A request that cannot be serialised to JSON is reported as a network exception with
            // code 3129, so callers only handle one exception type.
            throw new NetworkTimeoutException(3129, e.getMessage(), e);
        }
    }

    /**
     * Conect.
     *
     * @param host          the host
     * @param cc            the cc (optional)
     * @param request       the request
     * @param params        the additional params
     * @param path          the software tokens id
     * @param versionUrl    the value the activation data hash id is built from (r2 only)
     * @return the http response
     * @throws RegistrationException the registration exception
     * @throws NetworkTimeoutException the network timeout exception
     */
    public HttpResponse connectRx(String host, CertificateChain cc, BaseRequest request,
                                  Map<String, String> params, String path, String versionUrl)
            throws RegistrationException, NetworkTimeoutException {

        // Initialize
        urlBuilder = UrlBuilder.create(host);
        // The URL builder is recreated on every call, so parameters from a previous connection
        // never carry over.
        initRequest();

        HttpMethod method;

        // Add the RX params
        ((UrlBuilder) urlBuilder).addParameter("softwareTokensId", path);

        // For a r2 version
        if (mode == AuthMode.R2) {

            // The version value is decoded from standard Base64 and re-encoded in the URL-safe
            // alphabet so it can travel as a query parameter.
            String hashVersion = Base64UrlSafe.encodeUrlSafeString(Base642.decode(versionUrl));

            ((UrlBuilder) urlBuilder).addParameter("activationDataHashId", hashVersion);
            // R2 updates with PUT while R3 uses POST; any other mode never reaches the network and
            // fails with 3114.
            method = HttpMethod.PUT;

        }
        // For a r3 version
        else if (mode == AuthMode.R3)
            method = HttpMethod.POST;
        else
            throw new RegistrationException(3114,
                    "The mode ["+mode+"] cannot be able to do RX connection");

        return sendRequest(request, params, cc, method);
    }
}
