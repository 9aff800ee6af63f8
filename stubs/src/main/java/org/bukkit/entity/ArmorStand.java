// Stand-in for org.bukkit.entity.ArmorStand (Spigot 1.21.1 API), only what Vegas calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public interface ArmorStand extends LivingEntity {
    @Deprecated ItemStack getItemInHand();
    @Deprecated void setItemInHand(ItemStack item);
    @Deprecated ItemStack getHelmet();
    @Deprecated void setHelmet(ItemStack item);
    EulerAngle getHeadPose();
    void setHeadPose(EulerAngle pose);
    EulerAngle getRightArmPose();
    void setRightArmPose(EulerAngle pose);
    boolean hasBasePlate();
    void setBasePlate(boolean basePlate);
    boolean isVisible();
    void setVisible(boolean visible);
    boolean hasArms();
    void setArms(boolean arms);
    boolean isSmall();
    void setSmall(boolean small);
    boolean isMarker();
    void setMarker(boolean marker);
}
