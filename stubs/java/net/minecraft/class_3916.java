// Stand-in for Minecraft's LecternScreenHandler (class_3916): holds the lectern's book stack.
package net.minecraft;

public class class_3916 {
    private final class_1799 book;

    public class_3916(class_1799 book) {
        this.book = book;
    }

    public class_1799 method_17418() {
        return book;
    }
}
