/*
 * Reports an outcome as success and hasData flags, an error type and a value.
 */
package unnamed;

public interface ResultCallback<T> {

	void onResult(boolean success, boolean hasData, int errorType, T arg);

}
