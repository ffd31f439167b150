/*
 * Stand-in for Facebook Conceal (com.facebook.conceal:conceal), whose AAR works only through Android native
 * code. Only the members this program calls; AES-GCM through javax.crypto.
 */
package com.facebook.android.crypto.keychain;

import java.security.SecureRandom;

/** The platform's SecureRandom (Conceal's fixes concern old Android releases only). */
public class FixedSecureRandom extends SecureRandom {
}
