package com.zenbetra.vinaccess.vintoken.sdk;

import com.zenbetra.proguarded.vinaccess.vintoken.sdk.AbstractVinTokenSDK;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.CryptoUtils;
import com.zenbetra.proguarded.vinaccess.vintoken.sdk.TokenScope;
import com.zenbetra.vinaccess.vintoken.sdk.config.DeviceConfig;
import com.zenbetra.vinaccess.vintoken.sdk.engine.STCore;
import com.zenbetra.vinaccess.vintoken.sdk.exception.InitializationException;
import com.zenbetra.vinaccess.vintoken.sdk.properties.VTProperties;
import com.zenbetra.vinaccess.vintoken.sdk.repository.Repository;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.util.Iterator;
import java.util.Properties;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SDK Factory.
 * <p>
 * This class should be used to get the SDK singleton instance.
 * 
 */
public class VinTokenSDKFactory {

	/**
	 * Builds one process-wide SDK instance. Creation is synchronized, so concurrent first
	 * calls to getInstance create a single instance.
	 */
	private static final Logger LOGGER = LoggerFactory
			.getLogger(VinTokenSDKFactory.class);

	/** The default configuration class name. */
	private static final String DEFAULT_CONFIG_CLASS_NAME = "com.zenbetra.vinaccess.vintoken.sdk.config.AndroidConfig";

	/** The default SDK class name. */
	private static final String DEFAULT_SDK_CLASS_NAME = "com.zenbetra.vinaccess.vintoken.sdk.VinTokenSDKV2";

	/** The default core class name. */
	private static final String DEFAULT_CORE_CLASS_NAME = "com.zenbetra.vinaccess.vintoken.sdk.engine.BBVACoreRX";

	/** The repository type used. */
	private static TokenScope repositoryType = TokenScope.PRIVATE;
	
	/** The instance. */
	protected static VinTokenSDK instance = null;

	/**
	 * Instantiates a new vin token sdk factory.
	 */
	private VinTokenSDKFactory() {
	}

	/**
	 * Encapsulates the process to create and initialize the SDK.
	 * 
	 * @param params
	 *            the properties to initialize the SDK
	 * @return an instance to the initialized SDK
	 * @throws InitializationException
	 *             on failure initializing the SDK
	 */
	private static VinTokenSDK createSdk(Properties params, Object... args) throws InitializationException {
		// 1. Create the SDK instance
		AbstractVinTokenSDK sdk = loadBaseSdk(params);

		// 2. Created and initialize device and STS configuration
		DeviceConfig conf = loadDeviceConfig(params);

		// 3. Create and initialize the core
		STCore core = loadStCore(params);

		// 4. Initialize the conf
		conf.initialize(params, args);
		
		// 5 Initialize the core
		core.initialize(conf);
				
		// 6. Initialize the SDK
		sdk.init(conf, core);

		// Everything OK
		return sdk;
	}

	/**
	 * Creates an instance of the class with the given name.
	 * 
	 * @param clazzName
	 *            the name of the class to instantiate
	 * @return a new instance of the class
	 * @throws InitializationException
	 *             if the class can't be instantiated
	 */
	private static Object instantiate(String clazzName)
			throws InitializationException {
		try {
			return Class.forName(clazzName).newInstance();
		} catch (Exception e) {
			// Any reflection failure is wrapped with code 1001: a missing class, no public no-arg
			// constructor, or a constructor that throws. The cause is kept for diagnosis.
			throw new InitializationException(1001,
					"Could not initialize object of class [" + clazzName
							+ "]: " + e.getMessage(), e);
		}
	}

	/**
	 * Creates an instance of a class that is a sub class of the specified
	 * <code>baseClass</code>.
	 * 
	 * @param params
	 *            the parameters
	 * @param className
	 *            the base class name for which implementation has to be
	 *            initialized
	 * @return an initialized class instance
	 * @throws InitializationException
	 *             if the implementation class is not found
	 */
	private static Object loadImplementation(Properties params,
			String className) throws InitializationException {
		LOGGER.debug("Trying to load implementation for class: " + className);
		// This check repeats the callers' containsKey test, so a direct call with null params
		// still fails with code 1001.
		if (params == null || !params.containsKey(className)) {
			throw new InitializationException(1001,
					"Implementation class not found in params for class: "
							+ className);
		}
		// A key present with a null property value would make Class.forName fail inside
		// instantiate, which also reports code 1001.
		String clazzName = params.getProperty(className);
		return instantiate(clazzName);
	}
	
	/**
	 * Load by reflection, ServiceLoader or default class name the implementation for AbstractVinTokenSDK class.
	 * 
	 * @param params
	 *            the params used to scan
	 * @return an initialized instance of the AbstractVinTokenSDK implementation
	 * @throws InitializationException
	 *             if the implementation class is not found
	 */
	private static AbstractVinTokenSDK loadBaseSdk(Properties params) throws InitializationException {
		Iterator iter;
		AbstractVinTokenSDK sdk = null;

		// An explicit class name in params takes precedence. When one is given, the ServiceLoader
		// and default fallbacks are never tried, even if it fails to load.
		if (params != null
				&& params.containsKey(AbstractVinTokenSDK.class.getName())) {
			LOGGER.info("Loading Base SDK class through reflection...");
			sdk = (AbstractVinTokenSDK) loadImplementation(params,
					AbstractVinTokenSDK.class.getName());
			if (sdk != null) {
				return sdk;
			}
		}

		else {
			LOGGER.info("Trying to load Base SDK class through ServiceLoader...");
			// Only the first provider found by ServiceLoader is used. With several providers on
			// the classpath, the one chosen depends on classpath order.
			iter = ServiceLoader.load(AbstractVinTokenSDK.class).iterator();
			if (iter.hasNext()) {
				return (AbstractVinTokenSDK) iter.next();
			}
			LOGGER.info("Loading default Base SDK class");
			sdk = (AbstractVinTokenSDK) instantiate(DEFAULT_SDK_CLASS_NAME);
			if (sdk != null) {
				return sdk;
			}
		}
		// Reached only if a loader returns null. instantiate either returns an object or throws.
		throw new InitializationException(
				1001,
				"Implementation for Base SDK class ["
						+ AbstractVinTokenSDK.class.getName() + "] not found.");
	}
	
	/**
	 * Load by reflection, ServiceLoader or default class name the implementation for DeviceConfig class.
	 * 
	 * @param params
	 *            the params used to scan
	 * @return an initialized instance of the DeviceConfig implementation
	 * @throws InitializationException
	 *             if the implementation class is not found
	 */
	private static DeviceConfig loadDeviceConfig(Properties params) throws InitializationException {
		Iterator iter;
		DeviceConfig conf = null;

		if (params != null
				&& params.containsKey(DeviceConfig.class.getName())) {
			LOGGER.info("Loading Device Config class through reflection...");
			conf = (DeviceConfig) loadImplementation(params,
					DeviceConfig.class.getName());
			if (conf != null) {
				return conf;
			}
		}

		else {
			LOGGER.info("Loading Device Config class through ServiceLoader...");
			iter = ServiceLoader.load(DeviceConfig.class).iterator();
			if (iter.hasNext()) {
				return (DeviceConfig) iter.next();
			}
			LOGGER.info("Loading default Device Config class");
			conf = (DeviceConfig) instantiate(DEFAULT_CONFIG_CLASS_NAME);
			if (conf != null) {
				return conf;
			}
		}
		throw new InitializationException(
				1001,
				"Implementation for Device Config class ["
						+ DeviceConfig.class.getName() + "] not found.");
	}

	/**
	 * Load by reflection, ServiceLoader or default class name the implementation for STCore class.
	 * 
	 * @param params
	 *            the params used to scan
	 * @return an initialized instance of the STCore implementation
	 * @throws InitializationException
	 *             if the implementation class is not found
	 */
	private static STCore loadStCore(Properties params) throws InitializationException {
		Iterator iter;
		STCore core = null;

		if (params != null
				&& params.containsKey(STCore.class.getName())) {
			LOGGER.info("Loading Software Token Manager class through reflection...");
			core = (STCore) loadImplementation(params,
					STCore.class.getName());
			if (core != null) {
				return core;
			}
		}

		else {
			LOGGER.info("Loading Software Token Manager class through ServiceLoader...");
			iter = ServiceLoader.load(STCore.class).iterator();
			if (iter.hasNext()) {
				return (STCore) iter.next();
			}
			LOGGER.info("Loading default ST Core class");
			core = (STCore) instantiate(DEFAULT_CORE_CLASS_NAME);
			if (core != null) {
				return core;
			}
		}
		throw new InitializationException(
				1001,
				"Implementation for Software Token Manager class ["
						+ STCore.class.getName() + "] not found.");
	}
	
	/**
	 * Check if the repository already initialized it's consistent with the repository the current factory is initializing.
	 * 
	 * @param args
	 *            the args They determine if it uses a shared repository or not.
	 * @throws InitializationException
	 *             if the repository is already initialized but is not consistent with the factory's repository.
	 */
	private static void checkRepositoryConsistency(Object... args) throws InitializationException {
		if (instance == null) {
			return;
		}
		
		// A SHARED request (args[1] is a Repository) against a PRIVATE instance is rejected with
		// code 1006. So is the reverse, because the existing singleton cannot switch stores.
		if (isSharedRepository(args) && repositoryType == TokenScope.PRIVATE) {
			throw new InitializationException(1006,
					"Inconsistent Repository initialization: The first initialization was with PRIVATE repository and now you are trying to initializate with SHARED repository");		}
		else if (!isSharedRepository(args) && repositoryType == TokenScope.SHARED) {
			throw new InitializationException(1006,
					"Inconsistent Repository initialization: The first initialization was with SHARED repository and now you are trying to initializate with PRIVATE repository");
		}
		
		return;
	}
		
	/**
	 * Checks if is shared repository.
	 * 
	 * @param args
	 *            the args
	 * @return true, if is shared repository
	 */
	
	private static boolean isSharedRepository(Object... args) {
		// The repository travels as the second vararg; args[0] is not examined here. Null, a
		// single arg, or a non-Repository args[1] all mean PRIVATE.
		return args != null && args.length > 1 && args[1] instanceof Repository;
	}
	
	/**
	 * Returns the SDK implementation.
	 * 
	 * The first time this method is called, the SDK instance is created and
	 * initialized with the props passed by parameter. The next times this
	 * method is called, it returns the current SDK instance, ignoring the props
	 * passed by parameter.
	 * 
	 * @param props
	 *            the properties to initialize the first time the SDK
	 * @return an initialized instance to the SDK implementation.
	 * @throws InitializationException
	 *             if the SDK can't be initialized
	 */
	public static synchronized VinTokenSDK getInstance(VTProperties props, Object... args)
			throws InitializationException {
		
		try {
			LOGGER.debug("Initiating the verification of properties file");
			
			// The signature is checked on every call, including calls after the instance exists,
			// whose props are otherwise ignored. Any crypto exception maps to code 1004.
			if (!CryptoUtils.verifySignature(props))
				throw new InitializationException(1004, "The VinTokenProperties File has a unexpected signature");
			
			LOGGER.debug("Properties file was verified successfully");

		} catch (InvalidKeyException e) {
			throw new InitializationException(1004, "Invalid Public Key");
		} catch (NoSuchAlgorithmException e) {
			throw new InitializationException(1004, "The signature or key factory cannot be initializated.");
		} catch (InvalidKeySpecException e) {
			throw new InitializationException(1004, "The given key specification is inappropriate for this key factory to produce the public key.");
		} catch (SignatureException e) {
			throw new InitializationException(1004, "The signature was not initialized, wrong encoded or the algorithm is unable to process the data.");
		}
		
		// Runs after signature checking and before creation. On the first call instance is null,
		// so the check is skipped.
		checkRepositoryConsistency(args);
		
		if (instance == null) {
			LOGGER.debug("Creating new SDK instance");						
			
			// repositoryType is set before createSdk. If creation throws, instance stays null and
			// the next call sets the scope again from its own args.
			repositoryType = isSharedRepository(args) ? TokenScope.SHARED
					: TokenScope.PRIVATE;
			
			// props is dereferenced here without a null check. verifySignature has already
			// received the same object.
			instance = createSdk(props.toProperties(), args);
		} else {
			LOGGER.debug("Returning initied SDK instance");
		}

		return instance;
	}	
	
		
	/**
	 * True only after a getInstance call has completed successfully.
	 */
	public static boolean isLoaded() {
		return instance != null;
	}
}
