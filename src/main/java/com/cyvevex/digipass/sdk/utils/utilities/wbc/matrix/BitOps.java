package com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix;

/* A convenient class to perform many bit-wise operations */
public class BitOps {

    public final static int long_bits = 64;

    public static long toLong(int x) { return (long) x; }

    public static long allOnes() { return ~0; /* Configuration for standard two complement. */ }

    public static long one() { return 1L; }

    /* Isolate and return the bit at position 0U <= n < 64U,
       casted to an integer. */
    public static int bitAt(long value, int n) { return lowInt(value >>> n & one()); }

    /* Return the low 32 bits of value as an integer. */
    public static int lowInt(long value) {
        return (int) value;
    }

    /* In word with 0U <= n bits set starting at position 0U.
       The value is undefined for n<0 and n>wordsize. Careful, this
       may lead to equivalent values for 0U <= n < 64U:
       highMask (64U - n) == lowMask (n). */
    public static long lowMask(int n) {
        return allOnes() >>> (BitOps.long_bits - n) % BitOps.long_bits;
    }

    /* In word with 0U <= n bits set starting at position 63U.
       The value is undefined for n<0 and n>wordsize. Careful, this
       may lead to equivalent values for 0U <= n < 64U:
       lowMask (64U - n) == highMask (n). */
    /* Warning: should not be used with n = 0 (the shift by 64 wraps to a shift by 0) */
    public static long highMask(int n) {
        return allOnes() << (BitOps.long_bits - n);
    }

    /* In word with 0U <= n bit set at position 0U << alpha. */
    public static long maskShifted(int n, int alpha) {
        return  lowMask(n) << alpha;
    }

}
