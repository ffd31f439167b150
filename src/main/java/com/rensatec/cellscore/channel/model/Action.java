/*
 * Binds a component id and an ActionSpec to the channel its payload is written on.
 * duplicateWithChannel makes a copy bound to another channel. The id joins the component id and
 * action id with no separator.
 */
package com.rensatec.cellscore.channel.model;

import com.rensatec.cells.component.kit.model.ActionSpec;

/**
 * An action of a component bound to the channel its payload is written on.
 */
public class Action<T> {
    private final String mComponentId;
    private final ActionSpec<T> mActionSpec;
    private final Channel<T> mChannel;

    public Action(String componentId, ActionSpec<T> actionSpec, Channel<T> channel) {
        mComponentId = componentId;
        mActionSpec = actionSpec;
        mChannel = channel;
    }

    public static String createId(String componentId, String actionId) {
        // Plain concatenation: component "menu" with action "open" gives "menuopen".
        return componentId + actionId;
    }

    public Action<T> duplicateWithChannel(Channel<T> channel) {
        // Keeps the component and spec, so the copy has the same getId as the original.
        return new Action<>(mComponentId, mActionSpec, channel);
    }

    public Channel<T> getChannel() {
        return mChannel;
    }

    public String getComponentId() {
        return mComponentId;
    }

    public ActionSpec<T> getActionSpec() {
        return mActionSpec;
    }

    public String getId() {
        return createId(mComponentId, mActionSpec.getId());
    }
}
