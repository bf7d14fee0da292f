/*
 * Two event name constants: one for counting time, one for ending a test.
 */
package com.veltanix.cyry.event;

public enum EventNameEnum {
    COUNT_TIME, END_TEST
}
