/*
 * Serializable holder for two plain strings, code and name, with no checks.
 */
package app.train.model;

import java.io.Serializable;

public class LabelPair implements Serializable {

    public String code;
    public String name;
}
