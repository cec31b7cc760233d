/*
 * An empty class with no members or behavior of its own.
 */
package com.sylerix.sdk;

public class Help {
}
