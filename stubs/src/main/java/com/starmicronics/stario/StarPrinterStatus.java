/*
 * Stand-in for the status that the Star SDK's checked block reports (the SDK is served by no
 * registry): a copy of the simulated printer's state, with no device or vendor code.
 */
package com.starmicronics.stario;

public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
}
