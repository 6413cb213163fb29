package androidx.lifecycle;

/**
 * Callback that receives changed values.
 *
 * @param <Result> The type of the parameter
 */
public interface p_2<Result> {
    /**
     * Called when the data is changed.
     * @param value  The new data
     */
    void onChanged(Result value);
}
