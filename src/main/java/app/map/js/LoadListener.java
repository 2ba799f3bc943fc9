/*
 * Callback pair: onResult delivers a loaded object, and onFinished marks completion.
 */
package app.map.js;

public interface LoadListener {
    void onResult(Object object);
    void onFinished();
}
