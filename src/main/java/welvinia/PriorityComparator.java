package welvinia;

import java.util.Comparator;

/**
 * Mecanismo aplicado a la priorización de las aplicaciones.
 *
 * <p>Ordena los proveedores según su número de prioridad.
 */
public class PriorityComparator implements Comparator {

    /**
     * Implementación similar a Long.compareTo.
     *
     * @param lhs Primer entero largo
     * @param rhs Segundo entero largo
     * @return 1 si lhs &gt; rhs, 0 si lhs == rhs, -1 si lhs &lt; rhs
     */
    private static int compareLongs(long lhs, long rhs) {
        // Explicit comparison avoids the overflow a subtraction could cause with extreme long
        // values.
        if (lhs > rhs) {
            return 1;
        } else if (lhs < rhs) {
            return -1;
        }
        return 0;
    }

    /**
     * Compara si un proveedor para un evento en concreto tiene más
     * prioridad que otro, teniendo en cuenta que en caso que uno sea null y
     * otro no la prioridad es al no nulo.
     *
     * @param lhs Primer proveedor
     * @param rhs Segundo proveedor
     * @return 0 si son iguales, 1 si lhs es mayor que rhs, -1 en caso contrario
     */
    public int compareProviders(ProviderInfo2 lhs, ProviderInfo2 rhs) {
        if (rhs == null && lhs == null) {
            return 0;
        } else if (rhs == null) {
            return 1;
        } else if (lhs == null) {
            return -1;
        }

        return compareLongs(lhs.getPriority(), rhs.getPriority());
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        ProviderInfo2 info1 = (ProviderInfo2) lhs;
        ProviderInfo2 info2 = (ProviderInfo2) rhs;

        return compareProviders(info1, info2);
    }
}
