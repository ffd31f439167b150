/*
 * Type with no fields, so each entry carries no data.
 */
package com.rensatec.cellscore.web.model.to_web.skip;

public class SkipTransitionDTO {
}
