/*
 * Checks a parsed attestation verdict on the device against the nonce that was sent and against
 * this installed app. It gives five separate flags rather than one answer, and each check that
 * throws reports false.
 */
package com.rensatec.ethermobilesdk.devicechecker.safetynet.verifier

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.AttestServerResponse
import com.rensatec.ethermobilesdk.devicechecker.safetynet.model.AttestVerification
import java.io.ByteArrayInputStream
import java.io.File
import java.security.KeyStore
import java.security.MessageDigest
import java.security.Signature
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlin.math.abs

/**
 * Checks an attestation verdict locally against the request and this app.
 */
class Verifier(
    private val context: Context,
    private val response: AttestServerResponse,
    private val nonce: ByteArray
) {

    /**
     * Each flag is computed on its own; one check failing never stops the others. The nonce is
     * compared as NO_WRAP Base64 of the request bytes. The timestamp may differ from now by up to
     * MAX_RESPONSE_TIME_MS in either direction.
     */
    fun verify(): AttestVerification = AttestVerification(
        isValidDomain = runCatching { isValidDomain() }.getOrDefault(false),
        isValidNonce = response.nonce == base64(nonce),
        isValidResponseTime = abs(System.currentTimeMillis() - response.timestamp) <= MAX_RESPONSE_TIME_MS,
        isValidApkSignature = runCatching { isValidApkSignature() }.getOrDefault(false),
        isValidApkDigest = runCatching { isValidApkDigest() }.getOrDefault(false)
    )

    // The verdict must be signed by the leaf certificate of a header chain that the device trusts,
    // and that leaf must be issued to the attestation host.
    private fun isValidDomain(): Boolean {
        val factory = CertificateFactory.getInstance(X509)
        // Each header entry is a Base64 DER certificate, and the first is taken as the leaf.
        val chain = response.attestHeader.x509Certificates.map {
            factory.generateCertificate(ByteArrayInputStream(Base64.decode(it, Base64.DEFAULT))) as X509Certificate
        }
        val leaf = chain.first()
        // checkServerTrusted throws when the device's default trust store rejects the chain. The
        // throw reaches verify's runCatching and yields false.
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()
            .checkServerTrusted(chain.toTypedArray(), leaf.publicKey.algorithm)
        val signature = Signature.getInstance(SHA256_WITH_RSA).apply {
            initVerify(leaf)
            update(response.signedContent.toByteArray(Charsets.US_ASCII))
        }
        // The verdict passes only if the signature over signedContent verifies with the leaf's key
        // and one comma-separated subject part is exactly CN=attest.android.com.
        return signature.verify(Base64.decode(response.signature, Base64.URL_SAFE)) &&
            leaf.subjectX500Principal.name.split(",").any { it.trim() == "CN=$ATTEST_HOST" }
    }

    @Suppress("DEPRECATION")
    private fun isValidApkSignature(): Boolean {
        // Each signing certificate of this package is hashed with SHA-256 and Base64-encoded
        // without wrapping, to match the format of the verdict.
        val digests = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            .signatures.orEmpty().map { base64(sha256(it.toByteArray())) }
        // An app with no signatures fails. Otherwise every one of its digests must appear in the
        // verdict's list.
        return digests.isNotEmpty() && response.apkCertificateDigestSha256.containsAll(digests)
    }

    /**
     * Reads the whole installed APK into memory to hash it.
     */
    private fun isValidApkDigest(): Boolean =
        base64(sha256(File(context.applicationInfo.sourceDir).readBytes())) == response.apkDigestSha256

    private fun sha256(bytes: ByteArray) = MessageDigest.getInstance(SHA_256).digest(bytes)

    private fun base64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private companion object {
        const val ATTEST_HOST = "attest.android.com"
        const val X509 = "X.509"
        const val SHA_256 = "SHA-256"
        const val SHA256_WITH_RSA = "SHA256withRSA"
        // Ten minutes, that is 600000 ms.
        const val MAX_RESPONSE_TIME_MS = 10 * 60 * 1000L
    }
}
