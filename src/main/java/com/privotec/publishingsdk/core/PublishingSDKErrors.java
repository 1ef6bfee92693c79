/*
 * Holds the base number for the core's error codes.
 */
package com.privotec.publishingsdk.core;

public class PublishingSDKErrors {
    public static final int PSDK_CORE_BASE_ERROR = 1000;
}
