package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SOAP STS client.
 */
public class StsClient {
	
	/** Endpoint string separator. */
	private static final String ENDPOINT_SEPARATOR = ";";
	
	/** URL regex pattern. */
	private static final String URL_PATTERN = "^(http(s)?:\\/\\/).+$";
	
	/** Default timeout (seconds) */
	private static final int DEFAULT_TIMEOUT_SECONDS = 90;
	
	/** Default reconnect attempts */
	private static final int DEFAULT_RETRY_COUNT = 1;
	
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(StsClient.class);
	
	/** The encoding style. */
	public final SoapVersion encodingStyle = SoapVersion.Default;

	/** The last error. */
	public Exception lastError;
	
	/** The soft op events listener. */
	SdkEventListener events;

    /** The list STS endpoints. */
    private ArrayList<String> endpoints;

    /** The server certificate verification flags. */
    private boolean[] certFlags;

    private Map<String, String> securityProperties;

    /** The connection timeout (millis). */
    private int timeout;
    
    /** The retry attempts. */
    private int retryCount;

    /** The endpoint index. */
    private int endpointIndex;

    /**
     * Instantiates a new STS client.
     */
    public StsClient() {
  	    setTimeout(DEFAULT_TIMEOUT_SECONDS);
  	    retryCount = DEFAULT_RETRY_COUNT;
  	    endpointIndex = -1;
    }
    
    /**
     * Instantiates a new STS client, using a listener.
     *
     * @param events the listener
     */
    public StsClient(SdkEventListener events) {
    	this();
    	this.events = events;
    }

    /**
     * Instantiates a new STS client, using a listener and a STS endpoint.
     *
     * @param events the listener
     * @param urlBase the endpoint url
     * @throws InitializationException the initialization exception
     */
    public StsClient(SdkEventListener events, String urlBase) throws InitializationException {
    	this(events);
		try {
			setEndpoints(urlBase);
		} catch (RegistrationTimeoutException e) {
			throw new InitializationException(e);
		}
        // The retry budget covers every endpoint once per attempt, e.g. 3 endpoints and 2
        // reconnects give 6 tries.
        retryCount = endpoints.size() * DEFAULT_RETRY_COUNT;
    }

    /**
	 * Instantiates a new STS client, using a listener, a STS endpoint, and retry attempts.
	 *
	 * @see #StsClient(SdkEventListener)
	 * @see #setEndpoints(String)
	 * @param listener the event listener
	 * @param urlBase the urlbase
	 * @param reconnects the retry attempts
	 * @throws InitializationException the initialization exception
	 */
	public StsClient(SdkEventListener listener, String urlBase, int reconnects) throws InitializationException {
		this(listener, urlBase);
        retryCount = endpoints.size() * reconnects;
	}

	   /**
 	 * Instantiates a new STS client, specifying listener, timeout and STS endpoint.
 	 *
 	 * @param listener the listener
 	 * @param urlBase the url base
 	 * @param reconnects the reconnects
 	 * @param timeout the timeout
 	 * @throws InitializationException the initialization exception
 	 */
 	public StsClient(SdkEventListener listener, String urlBase, int reconnects, int timeout) throws InitializationException {
 		this(listener, urlBase, reconnects);
 		setTimeout(timeout);
 	}

	/**
	 * Gets the current STS endpoint.
	 *
	 * @return the current STS endpoint
	 */
	private String currentEndpoint() {
		// -1 means no endpoints have been set yet; setEndpoints resets the index to 0.
		if (endpointIndex == -1)
			return null;
		return endpoints.get(endpointIndex);
	}
	
	/**
	 * Parses the STS endpoints.
	 *
	 * @param endpointsString the endpoints string
	 * @return the array list<string>
	 * @throws RegistrationTimeoutException the network timeout exception
	 */
	private static ArrayList<String> parseEndpoints(String endpointsString) throws RegistrationTimeoutException {
		
		// Blank input and input with no http or https entry both fail with 1003; entries that do
		// not match are silently dropped.
		if (endpointsString == null || endpointsString.trim().length() == 0)
			throw new RegistrationTimeoutException(1003,"No sts server endpoints defined.");
		
		String[] es = endpointsString.split(ENDPOINT_SEPARATOR);
		ArrayList<String> enrollEndPoints = new ArrayList<String>(es.length);
		for (int i = 0; i < es.length; i++)
		{
			if (es[i].matches(URL_PATTERN))
				enrollEndPoints.add(es[i]);
		}
		if (enrollEndPoints.size() == 0)
			throw new RegistrationTimeoutException(1003,"No valid enroll server endpoints found.");
		return enrollEndPoints;		
	}
	
	/**
	 * Rotate STS endpoint.
	 */
	private void rotateEndpoint() {
		endpointIndex++;
		// Wraps round, so after the last endpoint the first is tried again.
		endpointIndex %= endpoints.size();
	}
	
    /**
     * Parses the cert map, create an array with the boolean values.
     *
     * @param certMap the cert map
     * @return an array the boolean flags
     */
    private static boolean[] buildCertFlags(int certMap) {
    	boolean[] ret = new boolean[3];
    	if (certMap!=0) {
        	// Three flags allow values 0 to 7; anything out of range is clamped to 7, enabling all
        	// flags, while 0 leaves all false.
        	int maxCertMap = (int)(Math.pow(2, 3) - 1.0);
        	if (certMap<0 || certMap>maxCertMap) {
        		logger.warn(String.format("Invalid cert map value [%d], getting the max value",certMap));
        		certMap = maxCertMap;
        	}
    		ret = CodecUtils.bitsToBooleans(certMap, 3);
    	}
    	return ret;
    }
    
	/**
     * Sets the STS endpoints.
     *
     * @param stsServers the sts servers, separated by ;
     * @return the number endpoints
     * @throws RegistrationTimeoutException the network timeout exception
     */
	public int setEndpoints(String stsServers) throws RegistrationTimeoutException {
		endpoints = parseEndpoints(stsServers);
		endpointIndex = 0;
		return endpoints.size();
	}
    
	/**
	 * Enroll.
	 *
	 * @param securityConfig the security configuration (cc data)
	 * @param certificateMap the certificate map
	 * @param enrollProperties the enroll properties (request)
	 * @param stsServers the sts servers
	 * @return the properties
	 * @throws NetworkTimeoutException the network timeout exception
	 */
	public Properties enrollWithUrl(Map<String, String> securityConfig,int certificateMap, String stsServers, Properties enrollProperties) throws NetworkTimeoutException, RegistrationTimeoutException {
        if (stsServers != null && stsServers.trim().length() > 0) {
        	setEndpoints(stsServers);
            // Giving new servers also resets the retry budget to one try per endpoint.
            retryCount = endpoints.size() * DEFAULT_RETRY_COUNT;
        }
        return enrollWithCerts(securityConfig, buildCertFlags(certificateMap), enrollProperties);
    }
	
	/**
	 * Enroll with certificates.
	 *
	 * @param securityConfig the security configuration (cc data)
	 * @param certFlags the certificates flags
	 * @param enrollProperties the enroll properties (request)
	 * @return the properties
	 * @throws NetworkTimeoutException the network timeout exception
	 */
	public Properties enrollWithCerts(Map<String, String> securityConfig, boolean[] certFlags, Properties enrollProperties) throws NetworkTimeoutException
	{
		this.securityProperties = securityConfig;
		this.certFlags = certFlags;
		ParameterList pl = ParameterList.fromProperties(enrollProperties);
		List<HeaderProperty> clientProperties = new ArrayList<HeaderProperty>();
		clientProperties.add(new HeaderProperty("Connection", "keep-alive"));
		return ReturnVariableList.toProperties(enroll(pl,clientProperties));
	}
	
	/**
	 * Sync time from properties.
	 *
	 * @param properties the properties
	 * @return the properties
	 * @throws NetworkTimeoutException the network timeout exception
	 */
	public Properties syncTime(Properties properties) throws NetworkTimeoutException {
		return ReturnVariable.toProperties(syncTimeProperties(StsParameter.fromProperties(properties),null));
	}
	
	/**
	 * Sets the timeout.
	 *
	 * @param seconds the timeout (seconds)
	 */
	public void setTimeout(int seconds) {
		// Stored in milliseconds, e.g. 90 seconds becomes 90000.
		timeout = seconds * 1000;
	}
    
    /**
     * Sync time, going to be executed asynchronously.
     *
     * @param param the param
     * @throws Exception the exception
     */
    public void syncTimeAsync(StsParameter[] param) throws Exception
    {
        // Async calls report through the listener, so they refuse to run without one.
        if(events == null)
        {
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        }

        syncTimeAsync(param,null);
    }

    /**
     * Enroll, going to be executed asynchronously.
     *
     * @param pl the ParameterList
     * @throws Exception the generic exception
     */
    public void enrollAsync(ParameterList pl) throws Exception
    {
        if(events == null)
        {
            throw new Exception("Async Methods Requires IWsdl2CodeEvents");
        }

        enrollAsync(pl,null);
    }

    /**
     * Enroll, with the given headers and going to be executed asynchronously.
     *
     * @param pl the ParameterList
     * @param clientProperties the header properties
     * @throws Exception the generic exception
     */
    public void enrollAsync(ParameterList pl, List<HeaderProperty> clientProperties) throws Exception {
        new EnrollTask(this, pl, clientProperties).execute();
    }
        
    /**
     * Sync time, with the given headers and going to be executed asynchronously.
     *
     * @param param the param
     * @param clientProperties the client properties
     * @throws Exception the generic exception
     */
    public void syncTimeAsync(StsParameter[] param, List<HeaderProperty> clientProperties) throws Exception {
        new SyncTimeTask(this, param, clientProperties).execute();
    }

    /**
     * Enroll, synchronously.
     *
     * @param pl the ParameterList
     * @return the ReturnVariableList
	 * @throws NetworkTimeoutException the network timeout exception
     */
    public ReturnVariableList enroll(ParameterList pl) throws NetworkTimeoutException {
        return this.enroll(pl, null);
    }

    /**
     * Enroll, with the given headers and synchronously.
     *
     * @param pl the ParameterList
     * @param clientProperties the client properties
     * @return the ReturnVariableList
	 * @throws NetworkTimeoutException the network timeout exception
     */
    public ReturnVariableList enroll(ParameterList pl, List<HeaderProperty> clientProperties) throws NetworkTimeoutException {

        SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(110);
        envelope.implicitTypes = true;
        envelope.setAddAdornments(false);
        envelope.dotNet = true;

        SoapObject rpc = new SoapObject("http://service.tokensoft.js.ks.grupobbva.com", "enroll");
        rpc.addProperty("parametroSTS", pl);

        envelope.setOutputSoapObject(rpc);
        
        VerificationSettings vs = new VerificationSettings(certFlags);
        
        SecurityContext sc;
		try {
			sc = new SecurityContext(vs,securityProperties);
	        sc.init();
		} catch (SslContextException e) {
			throw new NetworkTimeoutException(3121,"Could not init security context",e);
		}
        
        logger.info("About to call enroll service...");
        int budget = retryCount;
        for (int retry = 0; retry < budget; retry++)
        {        	        
    		HttpTransportSE transport = null;
    		String endpoint = this.currentEndpoint();
			logger.info("Try [" + (retry+1) + "/" + retryCount + "]: Service URL: [" + endpoint + "]");
			// After a socket failure the next attempt bypasses any system proxy.
			if (lastError != null && (lastError instanceof SocketException || lastError instanceof SocketTimeoutException))    		
				transport = new HttpTransportSE(Proxy.NO_PROXY,endpoint, timeout);
			else
				transport = new HttpTransportSE(endpoint, timeout);
    		transport.debug = true;
            try {
            	if (clientProperties !=null)
                    transport.call("http://service.tokensoft.js.ks.grupobbva.com/enroll", envelope, clientProperties);
            	else
            		transport.call("http://service.tokensoft.js.ks.grupobbva.com/enroll", envelope);
            	// The security context is released after the call and again in finally, so release
            	// must tolerate repeated calls.
            	sc.release();
                Object retObj = envelope.bodyIn;
                if (retObj instanceof SoapFault){
                	SoapFault fault = (SoapFault) retObj;

                	Exception ex = new RegistrationTimeoutException(3141,
    						"Received SoapFault (" + fault.faultcode + "). Cause: " + fault.faultstring);
                    // Without a listener a SOAP fault goes through the same retry and error
                    // mapping as network failures.
                    if (events == null)
                    	throw ex;
                    events.onError(ex);
                    
                }
                else {                    
                    SoapObject result = (SoapObject) retObj;
                    if (result.getPropertyCount() > 0) {
                        SoapObject j = (SoapObject) result.getProperty(0);
                        return new ReturnVariableList(j);
                    } else
                    {
                    	logger.error("No info received");
						final String msg = "Received valid STS response but did not contains data.";
						// Thrown inside the try, so it goes through the same retry and error
						// mapping as network failures.
						throw new RegistrationTimeoutException(3142, msg);
                    }
                }
            }catch (Exception ex) {               
            	lastError = ex;
                if (retry >= retryCount-1) {
                    if(events == null) {
						final String msg = "Retry limit reached trying connection. Last error: " + ex;
						if (ex instanceof InterruptedIOException) {
							if (ex instanceof SocketTimeoutException) {
								// On the final try a socket timeout or socket error can extend
								// this call's budget and continue, giving one more attempt; when the
								// final try is index 1 or already the extra attempt it throws instead.
								if (retry == 1 || retry >= retryCount) {
									throw new NetworkTimeoutException(3122, 8, msg, ex);
								}
								logger.error("Error connecting to service [" + ex + "]. Retrying...");
								budget = retry + 2;
								continue;
							} else {
								throw new NetworkTimeoutException(3122, 9, msg, ex);
							}
						} else if (ex instanceof SocketException) {
							if (retry == 1 || retry >= retryCount) {
								if (ex.getMessage() != null) {
									// The message text picks the sub-code: 10 for a peer reset, 11
									// for a closed socket, 12 otherwise.
									if (ex.getMessage().matches("(?i).*connection reset by peer.*"))
										throw new NetworkTimeoutException(3122, 10, msg, ex);
									else if (ex.getMessage().matches("(?i).*socket closed.*"))
										throw new NetworkTimeoutException(3122, 11, msg, ex);
								}

								throw new NetworkTimeoutException(3122, 12, msg, ex);
							}
							logger.error("Error connecting to service [" + ex + "]. Retrying...");
							budget = retry + 2;
							continue;
						} else if (ex instanceof UnknownHostException)
							throw new NetworkTimeoutException(3122, 13, msg, ex);
						else if (ex instanceof SSLException) {
							if (ex instanceof SSLHandshakeException)
								throw new NetworkTimeoutException(3126, 5, msg, ex);
							else if (ex instanceof SSLPeerUnverifiedException)
								throw new NetworkTimeoutException(3124, 2, msg, ex);
							else
								throw new NetworkTimeoutException(3126, 6, msg, ex);
						} else if (ex instanceof IOException) {
							if (ex.getMessage() != null && ex.getMessage().matches(".*Hostname '.*' was not verified.*"))
								throw new NetworkTimeoutException(3125, msg, ex);
							else
								throw new NetworkTimeoutException(3122, 14, msg, ex);
						} else if (ex instanceof XmlPullParserException) {
							String txt = msg + ". Invalid XML message. Line: " + ((XmlPullParserException) ex).getLineNumber() +
								". Column: " + ((XmlPullParserException) ex).getColumnNumber();
							throw new NetworkTimeoutException(3113, 8, txt, ex);
						} else if (ex instanceof CertificateException) {
							throw new NetworkTimeoutException(3121, 1, msg, ex);
						} else if (ex instanceof KeyStoreException) {
							throw new NetworkTimeoutException(3121, 2, msg, ex);
						} else if (ex instanceof KeyManagementException) {
							throw new NetworkTimeoutException(3126, 7, msg, ex);
						} else if (ex instanceof NoSuchAlgorithmException) {
							throw new NetworkTimeoutException(3126, 8, msg, ex);
						} else if (ex instanceof GeneralSecurityException) {
							throw new NetworkTimeoutException(3126, 9, msg, ex);
						} else if (ex instanceof RuntimeException) {
							if (ex instanceof SecurityException) {
								throw new NetworkTimeoutException(3126, 10, msg, ex);
							} else {
								// Runtime exceptions are classified by their cause so certificate
								// and verification problems keep specific codes.
								if (ex.getCause() != null) {
									if (ex.getCause() instanceof SSLPeerUnverifiedException) {
										throw new NetworkTimeoutException(3124, 2, msg, ex);
									} else if (ex.getCause() instanceof CertificateExpiredException) {
										throw new NetworkTimeoutException(3123, 2, msg, ex);
									} else if (ex.getCause() instanceof CertificateNotYetValidException) {
										throw new NetworkTimeoutException(3123, 4, msg, ex);
									} else if (ex.getCause() instanceof ParseException) {
										throw new NetworkTimeoutException(3125, msg, ex);
									}
								}
								throw new NetworkTimeoutException(3122, 17, msg, ex);
							}
						} else if (ex instanceof NetworkTimeoutException) {
							// Exceptions already of this type are rethrown unchanged to keep their
							// codes.
							throw (NetworkTimeoutException)ex;
						}

						throw new NetworkTimeoutException(3122, 18, msg, ex);
                    }
                    else {
                        // With a listener the final error goes to onError and the caller gets null
                        // instead of an exception.
                        events.onError(ex);
                        return null;
                    }
                } else
				{
					logger.error("Error connecting to service [" + ex + "]. Retrying...");
					// Each failed try except the last moves to the next endpoint.
					rotateEndpoint();
				}
            }
            finally {
            	sc.release();
            }
        }
		// Reached only when the loop ends without returning or throwing, e.g. a zero retry count
		// or continued SOAP faults.
		throw new NetworkTimeoutException(3122, 19, "Uncaught exception.");
    }

    /**
     * Enroll from properties.
     *
     * @param properties the properties
     * @return the properties
	 * @throws NetworkTimeoutException the network timeout exception
     */
    public Properties enrollProperties(Properties properties) throws NetworkTimeoutException {
        return ReturnVariableList.toProperties(enroll(ParameterList.fromProperties(properties),null));
    }

    /**
     * Sync time from properties.
     *
     * @param st the st
     * @return the return variable
	 * @throws NetworkTimeoutException the network timeout exception
     */
    public ReturnVariable[] syncTimeProperties(StsParameter[] st) throws NetworkTimeoutException
    {
        return syncTimeProperties(st,null);
    }
        
    /**
     * Sync time from properties with extra parameters.
     *
     * @param st the Sts parameter
     * @param clientProperties the client properties
     * @return the ReturnVariables
     * @throws NetworkTimeoutException the generic exception
     */
    public ReturnVariable[] syncTimeProperties(StsParameter[] st, List<HeaderProperty> clientProperties) throws NetworkTimeoutException {

        SoapSerializationEnvelope envelope= new SoapSerializationEnvelope(110);
        envelope.implicitTypes = true;
        envelope.dotNet = true;

        SoapObject request = new SoapObject("http://servicio.js.ks.grupobbva.com/", "syncTime");
        // Each parameter is added under the same name arg0, producing repeated elements.
        for (StsParameter sts: st)
        	request.addProperty("arg0", sts);

        envelope.setOutputSoapObject(request);

        logger.info("About to call syncTime service...");
        for (int retry = 0; retry < retryCount; retry++)
        {
        	String epoint = this.currentEndpoint();
        	logger.info("Try [" + (retry+1) + "/" + retryCount + "]: Service URL: [" + epoint + "]");
    		HttpTransportSE transport = new HttpTransportSE(epoint, timeout);
        	
            try {
            	if (clientProperties !=null)
                    transport.call("http://servicio.js.ks.grupobbva.com/syncTime", envelope, clientProperties);
            	else
            		transport.call("http://servicio.js.ks.grupobbva.com/syncTime", envelope);
                Object retObj = envelope.bodyIn;
                if (retObj instanceof SoapFault){
                	SoapFault fault = (SoapFault) retObj;
                    Exception ex = new Exception(fault.faultstring);
                    if (events == null)
                    	throw ex;
                    events.onError(ex);                    
                }
                else {                    
                    SoapObject result = (SoapObject) retObj;
                    if (result.getPropertyCount() > 0)
                    {
                        return ReturnVariable.fromSoapObject(result);
                    }
                    else
                    {
                    	// An empty response is only logged; the loop retries on the same endpoint
                    	// without rotating.
                    	logger.error("No info received");
                    }
                }
            }catch (Exception ex) {
                // Only the final failure surfaces, as code 3202, or via onError with a null
                // result.
                if (retry >= retryCount-1) {
                    if(events == null)
                    	throw new NetworkTimeoutException(3202, "Retry limit reached trying connection. Last error: " + ex, ex);
                    else {
                        events.onError(ex);
                        return null;
                    }
                } else {
					logger.error("Error connecting to service [" + ex + "]. Retrying...");
					rotateEndpoint();
				};
            }
        }
        throw new NetworkTimeoutException(3202, "Uncaught exception.");
    }
}
