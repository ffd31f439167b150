package com.rensatec.androidtoolkit.plugin;

import com.rensatec.androidtoolkit.plugin.command.factory.CommandFactory;
import com.rensatec.androidtoolkit.plugin.component.PluginComponentContainer;

/**
 * A group of commands the page calls by plugin id.
 */
public abstract class Plugin {

    public Plugin() {
    }

    public abstract String getId();

    public abstract CommandFactory createCommandFactory();

    public void initialize(PluginComponentContainer components) {
    }
}
