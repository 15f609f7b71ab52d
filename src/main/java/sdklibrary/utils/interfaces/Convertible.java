/*
 * One-method converter that maps a value of type F to a value of type T.
 */
package sdklibrary.utils.interfaces;

public interface Convertible<F, T> {
    T convert(F from);
}
