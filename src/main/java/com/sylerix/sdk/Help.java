package com.sylerix.sdk;

/**
 * Declares no fields or methods.
 */
public class Help {
}
