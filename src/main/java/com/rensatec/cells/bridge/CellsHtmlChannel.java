package com.rensatec.cells.bridge;

import android.webkit.WebMessagePort;

/**
 * Receiver of the page's messages over a web message port.
 */
public class CellsHtmlChannel extends WebMessagePort.WebMessageCallback {
}
