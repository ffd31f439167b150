package com.cyvevex.digipass.sdk.utils.utilities.wbc;

import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

/**
 * A matrix read from the table file and the status of reading it (0 on success).
 */
class MatrixResult {
    MzdMatrix matrix;
    Object extra;
    int status;
}
