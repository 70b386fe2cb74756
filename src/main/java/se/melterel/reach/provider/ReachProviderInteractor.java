/*
 * Contract for storing, reading and clearing named string entries.
 */
package se.melterel.reach.provider;

public interface ReachProviderInteractor {
    void putEntry(String name, String value);

    String getEntry(String name);

    void clearAll();
}
