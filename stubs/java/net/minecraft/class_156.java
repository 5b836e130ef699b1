// Stand-in for Minecraft's Util (class_156): the operating system "opens" a path by printing it.
package net.minecraft;

import java.nio.file.Path;

public class class_156 {
    public static class_158 method_668() {
        return new class_158();
    }

    public static class class_158 {
        public void method_60932(Path path) {
            System.out.println("[open] " + path);
        }
    }
}
