/*
 * Declares a class in the web package with no fields or methods.
 */
package com.cytelin.youfool.web;

public class RequestUtil {
}
