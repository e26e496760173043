/*
 * Declares an empty utility class with no fields or methods.
 */
package com.symedor.survey.util;

public class ExceptionUtils {
}
