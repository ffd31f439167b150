/*
 * Immutable holder of three values of independent types, compared by value with null-aware checks
 * on each field.
 */
package com.lormeto.cyfsecurity.logging;

public final class Triple<A, B, C> {
    public final A first;
    public final B second;
    public final C third;

    public Triple(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public boolean equals(Object o) {
        if (!(o instanceof Triple)) {
            return false;
        } else {
            Triple p = (Triple) o;
            // Each field uses the other triple's equals, and two nulls match.
            return (p.first == null ? this.first == null : p.first.equals(this.first))
                    && (p.second == null ? this.second == null : p.second.equals(this.second))
                    && (p.third == null ? this.third == null : p.third.equals(this.third));
        }
    }

    public int hashCode() {
        int fh = this.first == null ? 0 : this.first.hashCode();
        int sh = this.second == null ? 0 : this.second.hashCode();
        int th = this.third == null ? 0 : this.third.hashCode();

        // XOR of the field hashes, with 0 for null fields. Equal hashes cancel out, so (a, b, c)
        // and (b, a, c) hash alike.
        return fh ^ sh ^ th;
    }
}
