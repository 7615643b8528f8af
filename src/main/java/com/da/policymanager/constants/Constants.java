/*
 * Three shared string key constants whose values are start_time, is_register and verified.
 */
package com.da.policymanager.constants;

public final class Constants {
    public static final String REGISTRATION_TIME = "start_time";
    public static final String IS_REGISTERED = "is_register";
    public static final String IS_VERIFIED = "verified";
}
