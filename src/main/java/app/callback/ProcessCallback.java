/*
 * Single-method callback that takes an object and a Request and returns an Object.
 */
package app.callback;

import app.request.Request;

public interface ProcessCallback {
    Object process(Object o, Request request);
}
