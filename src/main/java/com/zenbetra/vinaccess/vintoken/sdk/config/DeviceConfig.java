package com.zenbetra.vinaccess.vintoken.sdk.config;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.ConnectivityChecker;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.DeviceConfigException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenStore;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TypedProperties;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.VersionInfo;
import com.zenbetra.vinaccess.vintoken.sdk.engine.STCore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.repository.Repository;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that stores both the platform-specific configuration (such as Application Context in Android case) and the device specific configuration (such as the Device ID)
 *
 */
public abstract class DeviceConfig extends TypedProperties {

    /**
     * Serialization version number
     */
    private static final long serialVersionUID2 = -4966080397229607985L;

    /**
     * Reference to class logger
     */
    private static final Logger logger = LoggerFactory.getLogger(DeviceConfig.class);

    /**
     * Engine instance to work with
     */
    protected STCore engine;


    /**
     * Network connectivity checker
     */
    protected ConnectivityChecker connectivityChecker;

    /**
     * Token repository
     */
    protected Repository repository;

    /**
     * Access to token repository
     */
    protected TokenStore repositoryAccess;


    /**
     * This field is never assigned in this class, so getConfigStore returns null unless a subclass
     * sets it.
     */
    protected VersionInfo configStore;


    /**
     * Gets the engine.
     *
     * @return the engine
     */
    public STCore getEngine() {
        // Subclasses never set the engine in this class, so it stays null unless assigned
        // elsewhere in the package.
        return engine;
    }

    /**
     * Gets the connectivity checker.
     *
     * @return the connectivity checker
     */
    public ConnectivityChecker getConnectivityChecker() {
        // The checker is filled in by a subclass's initialize; before that call this getter
        // returns null.
        return connectivityChecker;
    }

    /**
     * Get current Repository instance
     *
     * @return Repository instance
     */
    public Repository getRepository() {
        // Either the client-supplied repository or a local one, depending on the parameters passed
        // to initialize.
        return repository;
    }

    /**
     * Get repository access
     *
     * @return The repositoryAccess
     */
    public TokenStore getRepositoryAccess() {
        // The engines take this value when they initialize, so the configuration must be
        // initialized before any engine.
        return repositoryAccess;
    }

    /**
     * Gets the configuration store.
     *
     * @return The configuration store
     */
    public VersionInfo getConfigStore() {
        // Returns whatever a subclass has stored, which may be null.
        return configStore;
    }


    /**
     * Initialize method to be called before using this class.
     *
     * @param prop     Environment properties to initialize the class
     * @param params   Parameters to initialize on each platform
     * @throws InitializationException Thrown if some of the required data is missing
     */
    public abstract void initialize(Properties prop, Object... params) throws InitializationException;

    /**
     * Get Device Id.
     *
     * @return the device id
     */
    public abstract String getDeviceId() throws DeviceConfigException;

    /**
     * Get Device version.
     *
     * @return the device version
     */
    public abstract int getDeviceVersion() throws DeviceConfigException;
}
