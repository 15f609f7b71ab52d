/*
 * One-method callback that takes a P argument and returns an R result, without checked exceptions.
 */
package sdklibrary.utils.interfaces;

public interface Action<R, P> {
    R call(P param);
}
