package com.rensatec.cellscore.channel.builder.refactor;

import com.rensatec.cells.component.kit.model.ActionSpec;

/**
 * Builder of reactions to the same action fired by either of two components.
 */
public interface DuplexReactorCoreBuilder {
    interface PlainDuplexActionBuilder {
        <T> ReactorCoreBuilder.PlainThenActionBuilder<T> doAction(ActionSpec<T> spec);
    }
}
