/*
 * Receives an integer action code together with a single string parameter.
 */
package app.map.js;

public interface ActionListener {
    void dispatch(int action, String param);
}
