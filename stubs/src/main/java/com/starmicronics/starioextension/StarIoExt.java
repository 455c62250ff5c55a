/*
 * Stand-in for the Star SDK's command builder factory (the SDK is served by no registry): runs no
 * device or vendor code. Its builder writes each peripheral pulse as BEL and the channel number.
 */
package com.starmicronics.starioextension;

import java.io.ByteArrayOutputStream;

public class StarIoExt {
    public enum Emulation { StarPRNT }

    /** Byte that starts a peripheral pulse in the stand-in's commands. */
    private static final byte PERIPHERAL_PULSE = 0x07;

    /**
     * The emulation argument is ignored here, while the Star SDK builds each emulation's own
     * command bytes.
     */
    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        return new ICommandBuilder() {
            private final ByteArrayOutputStream commands = new ByteArrayOutputStream();

            @Override
            public void beginDocument() {
                commands.reset();
            }

            @Override
            public void appendPeripheral(PeripheralChannel channel) {
                commands.write(PERIPHERAL_PULSE);
                commands.write(channel.ordinal() + 1);
            }

            @Override
            public void endDocument() {
            }

            @Override
            public byte[] getCommands() {
                return commands.toByteArray();
            }
        };
    }
}
