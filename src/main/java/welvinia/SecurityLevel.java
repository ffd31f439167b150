package welvinia;

import com.rensatec.sl.ar.android.storage.pss.exception.ConfigurationException;

/**
 * Enumerado con los niveles de seguridad que podemos encontrar.
 */
public enum SecurityLevel {
    /**
     * The text values are what the configuration uses. fromValue matches them case-insensitively.
     */
    SIGNATURE("signature", 0),
    FINGERPRINT("fingerprint", 1),
    SIGNATURE_AND_FINGERPRINT("signature-fingerprint", 2);

    /**
     * Valor textual del nivel de seguridad.
     */
    private String value;
    private int rank;

    private SecurityLevel(String value, int rank) {
        this.value = value;
        this.rank = rank;
    }

    /**
     * Nos permite conseguir el enumerado por el value.
     *
     * @param value Value que queremos buscar.
     * @return El enumerado existente para el value proporcionado.
     */
    public static SecurityLevel fromValue(String value) throws ConfigurationException {
        String lowerValue = value.toLowerCase();
        if (lowerValue.equals(SIGNATURE.getValue())) {
            return SIGNATURE;
        } else if (lowerValue.equals(FINGERPRINT.getValue())) {
            return FINGERPRINT;
        } else if (lowerValue.equals(SIGNATURE_AND_FINGERPRINT.getValue())) {
            return SIGNATURE_AND_FINGERPRINT;
        }
        throw new ConfigurationException(ErrorCode.ERR_SECURITY_INVALID_LEVEL,
                "Could not find a valid security level for ["
                        + value + "] value");
    }

    public String getValue() {
        return value;
    }
}
