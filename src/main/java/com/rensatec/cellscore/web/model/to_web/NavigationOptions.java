/*
 * Options type with no fields, so it carries no settings.
 */
package com.rensatec.cellscore.web.model.to_web;

public class NavigationOptions {
}
