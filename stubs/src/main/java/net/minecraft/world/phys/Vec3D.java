// Stand-in for net.minecraft.world.phys.Vec3D (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server): the velocity the v1_21_R1 spawn packet takes.
package net.minecraft.world.phys;

public class Vec3D {
    private final double x, y, z;

    public Vec3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + "," + z + ")";
    }
}
