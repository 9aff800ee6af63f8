// Stand-in for org.bukkit.craftbukkit.v1_21_R1.entity.CraftArmorStand (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.entity;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_21_R1.CraftServer;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.EulerAngle;

public class CraftArmorStand extends CraftLivingEntity implements ArmorStand {
    private EulerAngle headPose = EulerAngle.ZERO, rightArmPose = new EulerAngle(Math.toRadians(-15), 0, Math.toRadians(10));
    private boolean basePlate = true, visible = true, arms, small, marker;

    public CraftArmorStand(CraftServer server, Location location) { super(server, EntityType.ARMOR_STAND, location, null); }
    @Override public ItemStack getItemInHand() { return getEquipment().getItemInMainHand(); }
    @Override public void setItemInHand(ItemStack item) { getEquipment().setItemInMainHand(item); }
    @Override public ItemStack getHelmet() { return getEquipment().getHelmet(); }
    @Override public void setHelmet(ItemStack item) { getEquipment().setHelmet(item); }
    @Override public EulerAngle getHeadPose() { return headPose; }
    @Override public void setHeadPose(EulerAngle pose) { headPose = pose; }
    @Override public EulerAngle getRightArmPose() { return rightArmPose; }
    @Override public void setRightArmPose(EulerAngle pose) { rightArmPose = pose; }
    @Override public boolean hasBasePlate() { return basePlate; }
    @Override public void setBasePlate(boolean basePlate) { this.basePlate = basePlate; }
    @Override public boolean isVisible() { return visible; }
    @Override public void setVisible(boolean visible) { this.visible = visible; }
    @Override public boolean hasArms() { return arms; }
    @Override public void setArms(boolean arms) { this.arms = arms; }
    @Override public boolean isSmall() { return small; }
    @Override public void setSmall(boolean small) { this.small = small; }
    @Override public boolean isMarker() { return marker; }
    @Override public void setMarker(boolean marker) { this.marker = marker; }
}
