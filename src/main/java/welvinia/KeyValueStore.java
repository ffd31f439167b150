package welvinia;

import com.rensatec.sl.ar.android.storage.pss.exception.KeyValueStorageException;

/**
 * Define el acceso mediante key-value al almacenamiento de datos.
 *
 * <p>Esta es la estrategia genérica de trabajo con almacenamiento de
 * datos, debería ser independiente del mecanismo usado para el almacenaje.
 */
public interface KeyValueStore {

    /**
     * Obtiene el valor para el identificador.
     *
     * @param key Identificador del dato.
     * @return Valor para el identificador.
     * @throws KeyValueStorageException Problema durante la recuperación del dato
     */
    String getValue(String key) throws KeyValueStorageException;


    /**
     * Limpia todos los datos almacenados.
     *
     * @throws KeyValueStorageException Problema durante el borrado de los datos.
     */
    void clear() throws KeyValueStorageException;

    /**
     * Guardado de un valor para el identificador.
     *
     * @param key   Identificador del dato.
     * @param value Valor del dato.
     * @throws KeyValueStorageException Problema durante el almacenamiento de los datos.
     */
    void putValue(String key, String value) throws KeyValueStorageException;

    /**
     * Comprueba si el dato con el identificador existe o no.
     *
     * @param key Identificador del dato.
     * @return true si el dato existe.
     * @throws KeyValueStorageException Problema durante la comprobación de existencia.
     */
    boolean containsKey(String key) throws KeyValueStorageException;

    /**
     * Elimina el valor del dato con el identificador dado.
     *
     * @param key Identificador del dato.
     * @throws KeyValueStorageException Problema durante el borrado del dato.
     */
    void removeValue(String key) throws KeyValueStorageException;
}
