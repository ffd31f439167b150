package welvinia;

import android.net.Uri;

/**
 * Obtiene el {@link Uri} Path Segment del Query.
 */
public class UriPathSegments {
    /**
     * Nos retorna el Segundo elemento del Path.
     *
     * @param uri URI con el Segundo elemento.
     * @return Segundo elemento del Path
     */
    public static String getSecondPathSegment(Uri uri) {
        return uri.getPathSegments().get(1);
    }
}
