package com.rensatec.cells.component.kit.datamanager.domain.model;

import java.util.Date;

/**
 * The concrete class of {@link ImmutableDate}; {@link $AutoValue_ImmutableDate} holds its fields.
 */
final class AutoValue_ImmutableDate extends $AutoValue_ImmutableDate {

    AutoValue_ImmutableDate(String formatted, Date value) {
        super(formatted, value);
    }
}
