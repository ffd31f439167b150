/*
 * Holds a token's properties as a response object: a return code from DigipassResponse, token-wide
 * settings, and an array of per-application records. Every field starts at the Java default (0,
 * false or null) and only the setters change it, so a response built with just an error code
 * carries no properties. The setters store values and array or object references as given, with no
 * checks or copies, and the getters return them the same way.
 */
package com.cyvevex.digipass.sdk.responses;

/**
 * Properties of a token read from its vectors: password rules, activation settings, versions and
 * the applications it holds.
 */
public class DigipassPropertiesResponse extends DigipassResponse {

    /** One application (crypto slot) of the token. */
    public static class Application {

        /**
         * Plain int with no range check; the setter accepts any value, negative ones included.
         */
        private int index;
        private String name;
        /**
         * False until setEnabled is called, as for every boolean in this class.
         */
        private boolean enabled;
        private boolean dpPlus;
        /**
         * The response and host code lengths are independent ints; nothing here relates one to the
         * other.
         */
        private int responseLength;
        private int hostCodeLength;
        private boolean checkDigit;
        /**
         * Nothing ties this count to the length of the two arrays below; a count of 3 with 8-entry
         * arrays is accepted as it is.
         */
        private int dataFieldNumber;
        /**
         * Null until set. The setter keeps the caller's array itself, so later writes to that
         * array show through the getter; the same holds for the maximum lengths and the codeword.
         */
        private byte[] dataFieldsMinLength;
        private byte[] dataFieldsMaxLength;
        /**
         * A long, so counter values beyond the int range are kept whole.
         */
        private long eventCounter;
        private long lastTimeUsed;
        /**
         * timeBased and eventBased are set separately, so both may be true, or both false, at
         * once.
         */
        private boolean timeBased;
        private boolean eventBased;
        /**
         * Any int is accepted; this class does no mapping to a code type.
         */
        private int outputType;
        /**
         * Stored and returned as the same array reference, with no length check.
         */
        private byte[] codeword;
        private int timeStep;
        /**
         * Null until set.
         */
        private String authenticationMode;
        private boolean scoreCapable;

        public int getIndex() {
            return index;
        }

        /**
         * No validation happens, so duplicate indexes across applications are not detected here.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isDpPlus() {
            return dpPlus;
        }

        public void setDpPlus(boolean dpPlus) {
            this.dpPlus = dpPlus;
        }

        public int getResponseLength() {
            return responseLength;
        }

        public void setResponseLength(int responseLength) {
            this.responseLength = responseLength;
        }

        public int getHostCodeLength() {
            return hostCodeLength;
        }

        public void setHostCodeLength(int hostCodeLength) {
            this.hostCodeLength = hostCodeLength;
        }

        public boolean isCheckDigit() {
            return checkDigit;
        }

        public void setCheckDigit(boolean checkDigit) {
            this.checkDigit = checkDigit;
        }

        public int getDataFieldNumber() {
            return dataFieldNumber;
        }

        public void setDataFieldNumber(int dataFieldNumber) {
            this.dataFieldNumber = dataFieldNumber;
        }

        public byte[] getDataFieldsMinLength() {
            return dataFieldsMinLength;
        }

        /**
         * Stores the reference only; passing null clears the field.
         */
        public void setDataFieldsMinLength(byte[] dataFieldsMinLength) {
            this.dataFieldsMinLength = dataFieldsMinLength;
        }

        public byte[] getDataFieldsMaxLength() {
            return dataFieldsMaxLength;
        }

        public void setDataFieldsMaxLength(byte[] dataFieldsMaxLength) {
            this.dataFieldsMaxLength = dataFieldsMaxLength;
        }

        public long getEventCounter() {
            return eventCounter;
        }

        public void setEventCounter(long eventCounter) {
            this.eventCounter = eventCounter;
        }

        public long getLastTimeUsed() {
            return lastTimeUsed;
        }

        public void setLastTimeUsed(long lastTimeUsed) {
            this.lastTimeUsed = lastTimeUsed;
        }

        public boolean isTimeBased() {
            return timeBased;
        }

        public void setTimeBased(boolean timeBased) {
            this.timeBased = timeBased;
        }

        public boolean isEventBased() {
            return eventBased;
        }

        public void setEventBased(boolean eventBased) {
            this.eventBased = eventBased;
        }

        public int getOutputType() {
            return outputType;
        }

        public void setOutputType(int outputType) {
            this.outputType = outputType;
        }

        public byte[] getCodeword() {
            return codeword;
        }

        public void setCodeword(byte[] codeword) {
            this.codeword = codeword;
        }

        public int getTimeStep() {
            return timeStep;
        }

        public void setTimeStep(int timeStep) {
            this.timeStep = timeStep;
        }

        public String getAuthenticationMode() {
            return authenticationMode;
        }

        public void setAuthenticationMode(String authenticationMode) {
            this.authenticationMode = authenticationMode;
        }

        public boolean isScoreCapable() {
            return scoreCapable;
        }

        public void setScoreCapable(boolean scoreCapable) {
            this.scoreCapable = scoreCapable;
        }

    }

    /**
     * Signed byte: a stored value of 200 reads back as -56, and masking with & 0xFF gives 200
     * again. The same holds for every byte field in this class.
     */
    private byte version;
    private byte status;
    private String serialNumber;
    /**
     * passwordMandatory and passwordProtected are separate flags; setting one does not change the
     * other.
     */
    private boolean passwordMandatory;
    private boolean passwordProtected;
    /**
     * Minimum and maximum lengths are not cross-checked: a minimum of 10 with a maximum of 8 is
     * stored as given.
     */
    private int passwordMinLength;
    private int passwordMaxLength;
    private boolean weakPasswordControl;
    private int passwordCheckLevel;
    private boolean penaltyResetAction;
    /**
     * The limit and its counter are stored independently; nothing here keeps the counter at or
     * below the limit.
     */
    private byte passwordFatal;
    private byte passwordFatalCounter;
    /**
     * Same pairing as the password limit and counter, again with no check between the two values.
     */
    private byte reactivationFatal;
    private byte reactivationFatalCounter;
    private boolean tokenDerivationSupported;
    private boolean highSecurity;
    private boolean dpPlusHighSecurity;
    private boolean activationCodeFormatHexa;
    private boolean useChecksumForActivationCode;
    /**
     * Stored as given; no unit or time zone conversion happens here.
     */
    private long utcTime;
    /**
     * Null until set. getMasterKey returns the same array that was passed to setMasterKey, so
     * whoever holds the response can read and change those key bytes.
     */
    private byte[] masterKey;
    /**
     * Two plain ints; this class does not combine them into an iteration count.
     */
    private int iterationNumber;
    private int iterationPower;
    private boolean useSecretDerivation;
    /**
     * Three separate version bytes, each stored as given.
     */
    private byte storageVersion;
    private byte pinVersion;
    private byte creationVersion;
    private boolean tokenDerivationActivated;
    private boolean passwordDerivationActivated;
    private boolean multiDeviceActivationEnabled;
    /**
     * A separate Application object; nothing here links it to an entry of applications.
     */
    private Application activationCryptoApplication;
    private int deviceIdBitsNumber;
    private byte deviceType;
    private byte sequenceNumber;
    private byte payloadKeyType;
    private boolean secureChannelEnabled;
    /**
     * Null until set; the array and its elements are the caller's own objects.
     */
    private Application[] applications;

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public byte getStatus() {
        return status;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public boolean isPasswordMandatory() {
        return passwordMandatory;
    }

    public void setPasswordMandatory(boolean passwordMandatory) {
        this.passwordMandatory = passwordMandatory;
    }

    public boolean isPasswordProtected() {
        return passwordProtected;
    }

    public void setPasswordProtected(boolean passwordProtected) {
        this.passwordProtected = passwordProtected;
    }

    public int getPasswordMinLength() {
        return passwordMinLength;
    }

    public void setPasswordMinLength(int passwordMinLength) {
        this.passwordMinLength = passwordMinLength;
    }

    public int getPasswordMaxLength() {
        return passwordMaxLength;
    }

    public void setPasswordMaxLength(int passwordMaxLength) {
        this.passwordMaxLength = passwordMaxLength;
    }

    public boolean isWeakPasswordControl() {
        return weakPasswordControl;
    }

    public void setWeakPasswordControl(boolean weakPasswordControl) {
        this.weakPasswordControl = weakPasswordControl;
    }

    public int getPasswordCheckLevel() {
        return passwordCheckLevel;
    }

    public void setPasswordCheckLevel(int passwordCheckLevel) {
        this.passwordCheckLevel = passwordCheckLevel;
    }

    public boolean isPenaltyResetAction() {
        return penaltyResetAction;
    }

    public void setPenaltyResetAction(boolean penaltyResetAction) {
        this.penaltyResetAction = penaltyResetAction;
    }

    public byte getPasswordFatal() {
        return passwordFatal;
    }

    public void setPasswordFatal(byte passwordFatal) {
        this.passwordFatal = passwordFatal;
    }

    public byte getPasswordFatalCounter() {
        return passwordFatalCounter;
    }

    public void setPasswordFatalCounter(byte passwordFatalCounter) {
        this.passwordFatalCounter = passwordFatalCounter;
    }

    public byte getReactivationFatal() {
        return reactivationFatal;
    }

    public void setReactivationFatal(byte reactivationFatal) {
        this.reactivationFatal = reactivationFatal;
    }

    public byte getReactivationFatalCounter() {
        return reactivationFatalCounter;
    }

    public void setReactivationFatalCounter(byte reactivationFatalCounter) {
        this.reactivationFatalCounter = reactivationFatalCounter;
    }

    public boolean isTokenDerivationSupported() {
        return tokenDerivationSupported;
    }

    public void setTokenDerivationSupported(boolean tokenDerivationSupported) {
        this.tokenDerivationSupported = tokenDerivationSupported;
    }

    public boolean isHighSecurity() {
        return highSecurity;
    }

    public void setHighSecurity(boolean highSecurity) {
        this.highSecurity = highSecurity;
    }

    public boolean isDpPlusHighSecurity() {
        return dpPlusHighSecurity;
    }

    public void setDpPlusHighSecurity(boolean dpPlusHighSecurity) {
        this.dpPlusHighSecurity = dpPlusHighSecurity;
    }

    public boolean isActivationCodeFormatHexa() {
        return activationCodeFormatHexa;
    }

    public void setActivationCodeFormatHexa(boolean activationCodeFormatHexa) {
        this.activationCodeFormatHexa = activationCodeFormatHexa;
    }

    public boolean isUseChecksumForActivationCode() {
        return useChecksumForActivationCode;
    }

    public void setUseChecksumForActivationCode(boolean useChecksumForActivationCode) {
        this.useChecksumForActivationCode = useChecksumForActivationCode;
    }

    public long getUtcTime() {
        return utcTime;
    }

    public void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
    }

    public byte[] getMasterKey() {
        return masterKey;
    }

    /**
     * No copy is made, so clearing the caller's array afterwards also clears what this response
     * returns.
     */
    public void setMasterKey(byte[] masterKey) {
        this.masterKey = masterKey;
    }

    public int getIterationNumber() {
        return iterationNumber;
    }

    public void setIterationNumber(int iterationNumber) {
        this.iterationNumber = iterationNumber;
    }

    public int getIterationPower() {
        return iterationPower;
    }

    public void setIterationPower(int iterationPower) {
        this.iterationPower = iterationPower;
    }

    public boolean isUseSecretDerivation() {
        return useSecretDerivation;
    }

    public void setUseSecretDerivation(boolean useSecretDerivation) {
        this.useSecretDerivation = useSecretDerivation;
    }

    public byte getStorageVersion() {
        return storageVersion;
    }

    public void setStorageVersion(byte storageVersion) {
        this.storageVersion = storageVersion;
    }

    public byte getPinVersion() {
        return pinVersion;
    }

    public void setPinVersion(byte pinVersion) {
        this.pinVersion = pinVersion;
    }

    public byte getCreationVersion() {
        return creationVersion;
    }

    public void setCreationVersion(byte creationVersion) {
        this.creationVersion = creationVersion;
    }

    public boolean isTokenDerivationActivated() {
        return tokenDerivationActivated;
    }

    public void setTokenDerivationActivated(boolean tokenDerivationActivated) {
        this.tokenDerivationActivated = tokenDerivationActivated;
    }

    public boolean isPasswordDerivationActivated() {
        return passwordDerivationActivated;
    }

    public void setPasswordDerivationActivated(boolean passwordDerivationActivated) {
        this.passwordDerivationActivated = passwordDerivationActivated;
    }

    public boolean isMultiDeviceActivationEnabled() {
        return multiDeviceActivationEnabled;
    }

    public void setMultiDeviceActivationEnabled(boolean multiDeviceActivationEnabled) {
        this.multiDeviceActivationEnabled = multiDeviceActivationEnabled;
    }

    public Application getActivationCryptoApplication() {
        return activationCryptoApplication;
    }

    /**
     * Keeps the object reference, so later changes to that Application show through the getter.
     */
    public void setActivationCryptoApplication(Application activationCryptoApplication) {
        this.activationCryptoApplication = activationCryptoApplication;
    }

    public int getDeviceIdBitsNumber() {
        return deviceIdBitsNumber;
    }

    public void setDeviceIdBitsNumber(int deviceIdBitsNumber) {
        this.deviceIdBitsNumber = deviceIdBitsNumber;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(byte deviceType) {
        this.deviceType = deviceType;
    }

    public byte getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(byte sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public byte getPayloadKeyType() {
        return payloadKeyType;
    }

    public void setPayloadKeyType(byte payloadKeyType) {
        this.payloadKeyType = payloadKeyType;
    }

    public boolean isSecureChannelEnabled() {
        return secureChannelEnabled;
    }

    public void setSecureChannelEnabled(boolean secureChannelEnabled) {
        this.secureChannelEnabled = secureChannelEnabled;
    }

    public Application[] getApplications() {
        return applications;
    }

    /**
     * Stores the reference only; null is accepted and returned by getApplications.
     */
    public void setApplications(Application[] applications) {
        this.applications = applications;
    }

    /**
     * Sets only the return code; every property keeps its default, as in an error answer.
     */
    public DigipassPropertiesResponse(int returnCode) {
        super(returnCode);
    }

    /**
     * Passes the cause with the return code to DigipassResponse; the properties stay at their
     * defaults.
     */
    public DigipassPropertiesResponse(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }
}
