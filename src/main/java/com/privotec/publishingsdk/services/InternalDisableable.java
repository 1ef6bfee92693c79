/*
 * A component that can be disabled and later reset.
 */
package com.privotec.publishingsdk.services;

public interface InternalDisableable {
    void disable();

    void reset();
}
