/*
 * Declares an empty public class with no fields or methods.
 */
package com.veltanix.cyry.manager;

public class CyryTestManager {
}
