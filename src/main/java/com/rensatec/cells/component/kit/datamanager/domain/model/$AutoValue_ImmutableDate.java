/*
 * Value holder that pairs a formatted string with a Date. Both values are required, and equality,
 * hash code and text form are all built from the pair.
 */
package com.rensatec.cells.component.kit.datamanager.domain.model;

import java.util.Date;
import java.util.Objects;

/**
 * Complement {@link ImmutableDate}.
 */
abstract class $AutoValue_ImmutableDate extends ImmutableDate {

    private final String formatted;
    private final Date value;

    /**
     * A null in either argument fails here with a message naming the field, so later methods never
     * need null checks.
     */
    $AutoValue_ImmutableDate(String formatted, Date value) {
      if (formatted == null) {
        throw new NullPointerException("Null formatted");
      }
      this.formatted = formatted;
      if (value == null) {
        throw new NullPointerException("Null value");
      }
      this.value = value;
    }

    @Override
    public String formatted() {
      return formatted;
    }

    @Override
    public Date value() {
      return value;
    }

    @Override
    public String toString() {
      return "ImmutableDate{"
          + "formatted=" + formatted + ", "
          + "value=" + value
          + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Any ImmutableDate is compared through its accessors, so another implementation with equal
      // text and an equal Date counts as equal.
      if (o instanceof ImmutableDate) {
        ImmutableDate that = (ImmutableDate) o;
        return (this.formatted.equals(that.formatted()))
             && (this.value.equals(that.value()));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The hash starts at 1, multiplies by 1000003, XORs the string's hash, then repeats the
      // multiply and XORs the Date's hash, with int overflow wrapping around.
      int h = 1;
      h *= 1000003;
      h ^= this.formatted.hashCode();
      h *= 1000003;
      h ^= this.value.hashCode();
      return h;
    }

  }
