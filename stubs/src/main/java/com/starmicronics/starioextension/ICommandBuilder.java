/*
 * Stand-in for the Star SDK's command builder type (the SDK is served by no registry): runs no device
 * or vendor code.
 */
package com.starmicronics.starioextension;

public interface ICommandBuilder {
    enum PeripheralChannel { No1, No2 }

    void beginDocument();

    void appendPeripheral(PeripheralChannel channel);

    void endDocument();

    byte[] getCommands();
}
