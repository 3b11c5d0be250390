/*
 * Empty interface declaring no methods, so implementations have nothing to provide.
 */
package mobile.smrtprojects.com.services;

public interface ConfigServices {
}
