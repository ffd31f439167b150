package com.rensatec.cells.component.kit.model;

/**
 * Names an action a component fires; T is the type of the value it carries.
 */
public class ActionSpec<T> {

    private final String mId;

    public ActionSpec(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    @Override
    public String toString() {
        return mId;
    }
}
