/*
 * A static, fluent entry for firing component actions. in or inside yields a ComponentAction,
 * doAction takes the action id from an ActionSpec and returns a Fire, with sets the value, and
 * fire hands componentId, actionId and value to each registered ReactorPublisher in registration
 * order. clean sends the same pair to each publisher's clean instead. Publishers live in one
 * process-wide list.
 */
package com.rensatec.cellscore.app;

import com.rensatec.cells.component.kit.model.ActionSpec;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Entry point to fire a component action: {@code Reactor.in(id).doAction(spec).with(value).fire()}
 * publishes it to every registered {@link ReactorPublisher}.
 */
public final class Reactor {

    /**
     * A publisher may add or remove publishers during fire without a
     * ConcurrentModificationException; the loop keeps seeing the list as it was when iteration
     * began.
     */
    private static final List<ReactorPublisher> sPublishers = new CopyOnWriteArrayList<>();

    private Reactor() {
    }

    public static void addPublisher(ReactorPublisher publisher) {
        sPublishers.add(publisher);
    }

    public static void removePublisher(ReactorPublisher publisher) {
        sPublishers.remove(publisher);
    }

    public static ComponentAction in(String componentId) {
        return new ComponentAction(componentId);
    }

    public static ComponentAction inside(String componentId) {
        return in(componentId);
    }

    public static final class ComponentAction {

        private final String mComponentId;

        ComponentAction(String componentId) {
            mComponentId = componentId;
        }

        public <T> Fire<T> doAction(ActionSpec<T> spec) {
            return new Fire<>(mComponentId, spec.getId());
        }
    }

    public static final class Fire<T> {

        private final String mComponentId;
        private final String mActionId;
        /**
         * Stays null when with is never called, so fire then publishes null.
         */
        private T mValue;

        Fire(String componentId, String actionId) {
            mComponentId = componentId;
            mActionId = actionId;
        }

        public Fire<T> with(T value) {
            mValue = value;
            return this;
        }

        public void fire() {
            for (ReactorPublisher publisher : sPublishers) {
                publisher.publish(mComponentId, mActionId, mValue);
            }
        }

        /**
         * Sends only the component and action ids; the value is not used here.
         */
        public void clean() {
            for (ReactorPublisher publisher : sPublishers) {
                publisher.clean(mComponentId, mActionId);
            }
        }
    }
}
