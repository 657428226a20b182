/*
 * Declares an empty interface with no methods or constants.
 */
package ru.cylenex.deviceinfohw.api;

public interface Marker {
}
