package com.zenbetra.proguarded.vinaccess.vintoken.sdk;

import java.util.Map;

public class SecureConnection {

    protected HttpConnection connection;

    protected CertificateChainVerifier certificateVerifier;

    /**
     * 
     * @param sslVerificationSettings  The SSL accepted verification settings.
     * @param certificates             The X509 certificate associated to the certificate chain
     * @throws SslContextException
     */
    public SecureConnection(
            /* IN  */ VerificationSettings sslVerificationSettings,
            /* IN  */ Map<String, String> certificates)
    	throws SslContextException {
    	
    	// Validity and hostname flags go to the HTTP layer, and the chain flag goes to the
    	// verifier.
    	connection = new HttpConnection(
    			sslVerificationSettings.isValidityVerified(),
    			sslVerificationSettings.isHostnameVerified());
    	
    	certificateVerifier = new CertificateChainVerifier(sslVerificationSettings.isChainVerified());
    	
    	// With chain verification on, construction fails unless at least one certificate is
    	// supplied.
    	if (sslVerificationSettings.isChainVerified()) {
    		if (certificates == null || certificates.isEmpty())
                throw new SslContextException("There are no certificates to verify the SSL Certificate Chain");
        
    		this.setCertificates(certificates);
    	}
    }

    /**
     * @param serverCertificates The X509 certificate associated to the certificate chain
     * @throws SslContextException
     */
    public void setCertificates(
            /* IN  */ Map<String, String> serverCertificates)
            throws SslContextException {
        // This does not repeat the non-empty check that the constructor makes.
        certificateVerifier.addTrustedCertificates(serverCertificates);
    }
}
