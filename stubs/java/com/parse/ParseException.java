// Stand-in for the Parse SDK ParseException (the Parse stand-ins never raise one).
package com.parse;

/**
 * Lacks Parse's error code.
 */
public class ParseException extends Exception {
}
