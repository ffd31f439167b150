package com.rensatec.cells.component.kit.datamanager.domain.model;

import java.util.Date;

/**
 * A date together with its formatted text (value class; {@link AutoValue_ImmutableDate} holds the fields).
 */
public abstract class ImmutableDate {

    public static ImmutableDate create(String formatted, Date value) {
        return new AutoValue_ImmutableDate(formatted, value);
    }

    public abstract String formatted();

    public abstract Date value();
}
