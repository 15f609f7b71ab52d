/*
 * One-method callback that receives a T, returns nothing, and may throw any checked exception.
 */
package sdklibrary.utils.interfaces;

public interface Consumer<T> {
    void accept(T t) throws Exception;
}
