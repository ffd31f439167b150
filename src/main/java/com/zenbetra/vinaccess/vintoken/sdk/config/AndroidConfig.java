package com.zenbetra.vinaccess.vintoken.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.DeviceConfigException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.DeviceInfo;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.LocalRepositoryManager;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.NetworkConnectivityChecker;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.RepositoryImpl;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.RepositoryManager;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.SharedRepositoryManager;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenInfoExporter;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenPersistenceException;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenStore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.exception.VinTokenException;
import com.zenbetra.vinaccess.vintoken.sdk.repository.Repository;
import com.zenbetra.vinaccess.vintoken.sdk.repository.RepositoryOptions;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android implementation of the DeviceConfig
 */

public class AndroidConfig extends DeviceConfig {

    /**
     * Serialization version number
     */
    private static final long serialVersionUID3 = 7130875692274536394L;

    /**
     * Reference to class logger
     */
    private static final Logger logger = LoggerFactory.getLogger(AndroidConfig.class);

    /**
     * Android platform version
     */
    private String platformVersion;

    /**
     * Application context.
     */
    private Context context;

    /**
     * Default repository options used to initialize SDK.
     */
    private static final RepositoryOptions defaultRepositoryOptions = RepositoryOptions.NO_EXPORT;

    /**
     * Repository Manager used to manage underlying repository implementation
     */
    private RepositoryManager repositoryManager;

    /**
     * Android application version
     */
    private String appVersion;


    /**
     * Resolve the Context object for native Android call.
     *
     * @param params Initialization parameters provided by the client.
     * @return The instance of the {@link Context} that is waiting to be returned.
     * @throws InitializationException Thrown when the Context instance is not provided.
     */
    private static Context resolveContext(int index, Object... params) throws InitializationException {
        // Only the presence of params and the type at the given index are checked, so the index
        // must lie within the array; initialize always passes 0, which a non-empty array always
        // covers.
        if (null == params || params.length == 0 || !(params[index] instanceof Context))
            throw new InitializationException(1003, "Invalid initialization params. Object 0 must be context.");
        return (Context) params[index];
    }

    /**
     * Resolve user custom repository.
     *
     * @param params Initialization parameters provided by the client.
     * @return The instance of the user Repository if present. Otherwise null.
     */
    private static Repository resolveRepository(int index, Object... params) {
        // A missing, null or wrongly typed entry yields null, and the caller then falls back to
        // the local repository.
        if (null == params || params.length <= index || !(params[index] instanceof Repository))
            return null;
        return (Repository) params[index];
    }

    /**
     * Resolve options for the Repository.
     *
     * @param params Initialization parameters provided by the client.
     * @return Operations to be performed on custom Repository. Otherwise default options will be returned.
     */
    private static RepositoryOptions resolveRepositoryOptions(int index, Object... params) {
        // Any entry that is not a RepositoryOptions, including null, falls back to NO_EXPORT, so
        // tokens are exported only when EXPORT_PRIVATE_DATA is passed explicitly.
        if (null == params || params.length <= index || !(params[index] instanceof RepositoryOptions))
            return defaultRepositoryOptions;

        return (RepositoryOptions) params[index];
    }

    /**
     * Internal transfer for local repository tokens.
     *
     * @throws InitializationException Thrown when an error occurs while exporting local Repository.
     */
    private void exportLocalRepository() throws InitializationException {
        // Runs only when a custom repository has already been resolved into the repository field,
        // so the shared manager built below wraps the client's repository.
        LocalRepositoryManager localRepositoryManager = new LocalRepositoryManager(context);

        // Without an existing local store there is nothing to move; only an info line is logged,
        // and repositoryManager stays null for initialize to create.
        if (localRepositoryManager.exists()) {
            try {
                localRepositoryManager.load();
                String deviceId = localRepositoryManager.getDeviceId();

                RepositoryImpl localRepository = new RepositoryImpl(context, deviceId);
                // The shared manager is assigned to the field here, so initialize skips creating a
                // second one but still calls load on it again.
                repositoryManager = new SharedRepositoryManager(context, repository);
                repositoryManager.load();

                // Check if the local repository has any token
                if (localRepository.hasTokens()) {
                    // Export tokens to the shared repository
                    TokenInfoExporter tokenInfoExporter = new TokenInfoExporter(repository, deviceId, repositoryManager.getDeviceId());
                    // Tokens are copied from the local store into the shared repository, and the
                    // exporter receives the old and the new device ids.
                    tokenInfoExporter.exportTo(localRepository, 3);
                } else {
                    logger.info("Local Repository is empty: No token/s to export");
                }
            } catch (DeviceConfigException e) {
                // Both failure types are wrapped so that initialize reports a single exception
                // type to its caller.
                throw new InitializationException(e);
            } catch (TokenPersistenceException e) {
                throw new InitializationException(e);
            }
        } else {
            logger.info("Local Repository is empty: No token/s to export");
        }
    }


    /**
     * Returns the application context
     *
     * @return The application context
     */
    public Context getContext() {
        return context;
    }


    @Override
    public void initialize(Properties prop, Object... params) throws InitializationException {
        // Client properties are merged first, so they are available through this object's getters
        // before any repository is built.
        if (null != prop)
            putAll(prop);
        // The context must come first because the connectivity checker and both repository paths
        // depend on it.
        context = resolveContext(0, params);
        connectivityChecker = new NetworkConnectivityChecker(context);

        // Slot 1 chooses the storage mode: null selects the local repository and any Repository
        // instance selects the shared one.
        repository = resolveRepository(1, params);

        try {
            if (null == repository) {
                logger.debug("Initializing Local Repository");
                // The device id is taken from the loaded manager, so load has to run before
                // RepositoryImpl is constructed.
                repositoryManager = new LocalRepositoryManager(context);
                repositoryManager.load();
                repository = new RepositoryImpl(context, repositoryManager.getDeviceId());
                // When a restart is required, the repository is rebuilt from the previous data and
                // then marked, so the restart is not repeated on the next initialize.
                if (((LocalRepositoryManager) repositoryManager).needsRestart()) {
                    logger.debug("The Local Repository has to be restarted");
                    ((RepositoryImpl) repository).restart(context, repositoryManager.getDeviceId(), ((LocalRepositoryManager) repositoryManager).getPreviousData());
                    ((LocalRepositoryManager) repositoryManager).markRestarted();
                }
            } else {
                RepositoryOptions repositoryOptions = resolveRepositoryOptions(2, params);
                logger.debug("Initializing Shared Repository with migrate repository option [{}]", repositoryOptions);

                // The export has to happen before the shared manager is created below, because it
                // may assign that manager itself.
                if (RepositoryOptions.EXPORT_PRIVATE_DATA == repositoryOptions) {
                    exportLocalRepository();
                }

                // This check stays null only if the export did not run or found no local store.
                if (null == repositoryManager)
                    repositoryManager = new SharedRepositoryManager(context, repository);
                repositoryManager.load();
            }

            // Callers reach the repository through this store; the engines read it in their own
            // initialize, so this method must finish first.
            repositoryAccess = new TokenStore(repository);
        } catch (VinTokenException e) {
            throw new InitializationException(e);
        }

        // Checks device information
        platformVersion = DeviceInfo.getOsVersion(context);
        try {
            // A missing application version aborts initialization with code 1001, although the
            // platform version has already been set.
            appVersion = DeviceInfo.requireAppVersion(context);
        } catch (PackageManager.NameNotFoundException e) {
            logger.error("Unable to get the Application and Platform version", e);
            throw new InitializationException(1001, "Unable to get the Application version");
        }

    }


    public String getAppVersion() {
        return this.appVersion;
    }

    public String getPlatformVersion() {
        return this.platformVersion;
    }

    @Override
    public String getDeviceId() throws DeviceConfigException {
        // This throws NullPointerException if initialize has not completed, because
        // repositoryManager stays null until then.
        return repositoryManager.getDeviceId();
    }

    @Override
    public int getDeviceVersion() throws DeviceConfigException {
        return repositoryManager.getDeviceVersion();
    }

}
