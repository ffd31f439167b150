package com.rensatec.cells.component.kit.datamanager.store;

/**
 * Stands for a null property value, which reactive streams can't carry.
 */
public class VoidValue {
}
