/*
 * Empty serializable base type, so subclasses inherit Serializable from it.
 */
package com.lannonor.common.base;

import java.io.Serializable;

public class BaseObject implements Serializable {
}
