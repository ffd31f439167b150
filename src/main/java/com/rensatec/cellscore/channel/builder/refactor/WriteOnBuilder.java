/*
 * Two-step contract: when picks a control id, as text or a number, and doAction yields the
 * resulting Action.
 */
package com.rensatec.cellscore.channel.builder.refactor;

import com.rensatec.cells.component.kit.model.ActionSpec;
import com.rensatec.cellscore.channel.model.Action;

public interface WriteOnBuilder<T> {
    interface WritableActionBuilder<T> {
        Action<T> doAction(ActionSpec<T> spec);
    }

    WritableActionBuilder<T> when(String controlId);

    WritableActionBuilder<T> when(int controlId);
}
