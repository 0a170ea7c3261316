/*
 * Wraps a single string field, set through either constructor or the setter and read back by the
 * getter.
 */
package com.evvinor.POJO;

public class NullClass {

    String null_value;

    public NullClass() {
    }

    public NullClass(String null_value) {
        this.null_value = null_value;
    }

    public String getNull_value() {
        return null_value;
    }

    public void setNull_value(String null_value) {
        this.null_value = null_value;
    }
}
