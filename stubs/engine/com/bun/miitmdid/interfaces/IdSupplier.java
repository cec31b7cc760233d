/*
 * Stand-in for the MSA identifier SDK (not served): the identifiers of this device.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();
}
