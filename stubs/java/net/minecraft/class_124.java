// Stand-in for Minecraft's chat colours (those the mod uses).
package net.minecraft;

public enum class_124 {
    field_1060("green"), field_1054("yellow"), field_1061("red"), field_1080("gray"), field_1065("gold"),
    field_1068("white"), field_1063("dark_gray"), field_1075("aqua"), field_1076("light_purple");

    private final String colorName;

    class_124(String colorName) {
        this.colorName = colorName;
    }

    @Override
    public String toString() {
        // Gives the colour name; Minecraft gives the § formatting code.
        return colorName;
    }
}
