package com.rensatec.cellscore.app;

/**
 * Receiver of the actions fired through {@link Reactor}.
 */
public interface ReactorPublisher {

    void publish(String componentId, String actionName, Object param);

    void clean(String componentId, String actionName);
}
