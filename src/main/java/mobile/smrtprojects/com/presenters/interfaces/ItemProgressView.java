/*
 * Empty interface with no methods; implementing it adds no behaviour.
 */
package mobile.smrtprojects.com.presenters.interfaces;

public interface ItemProgressView {
}
