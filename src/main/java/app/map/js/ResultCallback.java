/*
 * Reports an action code together with a result code and a result object.
 */
package app.map.js;

public interface ResultCallback {
    void notifyResult(int action, Object resultCode, Object object);
}
