/*
 * Callback that turns an item of type T into a string.
 */
package uk.co.syrodex.common.util;

public interface StringExtractor<T> {

    String getString(T item);
}
