/*
 * Stand-in for the MSA identifier SDK (not served): told once the identifiers are ready.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
