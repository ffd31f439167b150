/*
 * Payload type with no fields, so it sends no data of its own.
 */
package com.rensatec.cellscore.web.model.to_web;

import com.rensatec.cells.bridge.model.base.PayloadDTO;

public class ResetDTO implements PayloadDTO {
}
