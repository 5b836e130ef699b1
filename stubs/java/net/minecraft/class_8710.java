// Stand-in for Minecraft's CustomPayload: a network message that names its type.
package net.minecraft;

public interface class_8710 {
    class_9154<? extends class_8710> method_56479();

    /** The payload type, identified by its id. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
