/*
 * A single-method contract for releasing what an object holds once it is no longer used.
 */
package com.rensatec.cells.component.kit.common;

public interface Disposable {

    void dispose();
}
