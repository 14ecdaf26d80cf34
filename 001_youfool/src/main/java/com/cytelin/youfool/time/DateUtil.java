/*
 * Declares a class in the time package with no fields or methods.
 */
package com.cytelin.youfool.time;

public class DateUtil {
}
