package com.rensatec.androidtoolkit.plugin.command.factory;

import com.rensatec.androidtoolkit.plugin.command.AbstractCommand;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The commands of one plugin by id. Ids are matched ignoring case.
 */
public class CommandFactory {

    private final Map<String, CommandProvider> mProviders = new HashMap<>();

    public CommandFactory() {
    }

    protected void addCommandProvider(String commandId, CommandProvider provider) {
        mProviders.put(commandId.toLowerCase(Locale.ROOT), provider);
    }

    /**
     * @return a new command for the id, or null if the plugin has none.
     */
    public AbstractCommand<?> create(String commandId) {
        CommandProvider provider = commandId == null ? null : mProviders.get(commandId.toLowerCase(Locale.ROOT));
        return provider == null ? null : provider.create();
    }
}
