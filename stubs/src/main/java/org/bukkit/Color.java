// Stand-in for org.bukkit.Color (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit;

public final class Color {
    public static final Color WHITE = fromRGB(0xFFFFFF), SILVER = fromRGB(0xC0C0C0), GRAY = fromRGB(0x808080),
            BLACK = fromRGB(0), RED = fromRGB(0xFF0000), MAROON = fromRGB(0x800000), YELLOW = fromRGB(0xFFFF00),
            OLIVE = fromRGB(0x808000), LIME = fromRGB(0x00FF00), GREEN = fromRGB(0x008000), AQUA = fromRGB(0x00FFFF),
            TEAL = fromRGB(0x008080), BLUE = fromRGB(0x0000FF), NAVY = fromRGB(0x000080), FUCHSIA = fromRGB(0xFF00FF),
            PURPLE = fromRGB(0x800080), ORANGE = fromRGB(0xFFA500);
    private final int rgb;
    private Color(int rgb) { this.rgb = rgb; }
    public static Color fromRGB(int rgb) {
        if ((rgb >> 24) != 0) throw new IllegalArgumentException("Extraneous data in: " + rgb);
        return new Color(rgb);
    }
    /**
     * Spigot rejects any component outside 0..255, but this stub only packs the bits, so a green
     * of 256 becomes 256 << 8 = 0x010000 and turns into red instead of failing.
     */
    public static Color fromRGB(int r, int g, int b) { return fromRGB((r << 16) | (g << 8) | b); }
    public int getRed() { return (rgb >> 16) & 0xFF; }
    public int getGreen() { return (rgb >> 8) & 0xFF; }
    public int getBlue() { return rgb & 0xFF; }
    public int asRGB() { return rgb; }
    @Override public boolean equals(Object o) { return o instanceof Color c && c.rgb == rgb; }
    @Override public int hashCode() { return rgb; }
    @Override public String toString() { return "Color:[rgb0x" + Integer.toHexString(rgb).toUpperCase() + "]"; }
}
