// Stand-in for net.minecraft.world.entity.EntityTypes (Spigot mappings of v1_17_R1 … v1_21_R1; runs for real on the v1_21_R1 stand-in server): the type the v1_21_R1 spawn packet takes.
package net.minecraft.world.entity;

public class EntityTypes<T extends Entity> {
    private final String name;

    // stand-in wiring
    public EntityTypes(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
