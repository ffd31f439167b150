package welvinia;

/**
 * Enumerado con los posibles estados de un provider.
 */
public enum ProviderStatus {
    /**
     * Cuando el proveedor no está instalado.
     */
    UNINSTALLED,
    /**
     * Cuando el proveedor está deshabilitado.
     */
    DISABLED,
    /**
     * Cuando el proveedor no es seguro.
     */
    UNSAFE,
    /**
     * Cuando el proveedor existe y es seguro.
     */
    OK
}
