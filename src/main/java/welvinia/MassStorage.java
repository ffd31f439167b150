package welvinia;

import com.rensatec.sl.ar.android.storage.mass.exception.MassException;

/**
 * Mecanismo de almacenamiento masivo.
 */
public interface MassStorage {

    /**
     * Obtiene un valor del storage.
     *
     * @param key Clave del elemento buscado.
     * @return Valor del objeto.
     */
    String getValue(String key) throws MassException;


    /**
     * Borrado completo de todos los valores.
     */
    void clear() throws MassException;

    /**
     * Añade el valor dada la clave.
     *
     * @param key   Clave identificadora del dato.
     * @param value Valor a almacenar.
     */
    void putValue(String key, String value) throws MassException;

    /**
     * Comprueba existencia del dato con el nombre especificado.
     *
     * @param key Clave identificadora del dato.
     * @return un valor Verdadero (boolean) si el nombre está presente, si no, un valor (boolean)
     *         Falso
     */
    boolean containsKey(String key) throws MassException;

    /**
     * Elimina el valor de la clave.
     *
     * @param key La clave identificadora del dato.
     */
    void removeValue(String key) throws MassException;
}
