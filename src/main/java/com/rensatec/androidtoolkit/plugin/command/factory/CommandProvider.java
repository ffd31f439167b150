package com.rensatec.androidtoolkit.plugin.command.factory;

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand;

/**
 * Creates a new command for each call.
 */
public interface CommandProvider {

    AbstractCommand<?> create();
}
