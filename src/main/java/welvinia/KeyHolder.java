/*
 * Contract for objects that expose a single string key.
 */
package welvinia;

public interface KeyHolder {
    public String getKey();
}
