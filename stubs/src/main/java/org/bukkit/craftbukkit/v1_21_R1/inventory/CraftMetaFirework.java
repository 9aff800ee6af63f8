// Stand-in for org.bukkit.craftbukkit.v1_21_R1.inventory.CraftMetaFirework (CraftBukkit 1.21.1 implementation), only what Vegas needs.
package org.bukkit.craftbukkit.v1_21_R1.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.bukkit.FireworkEffect;
import org.bukkit.inventory.meta.FireworkMeta;

public class CraftMetaFirework extends CraftMetaItem implements FireworkMeta {
    private List<FireworkEffect> effects = new ArrayList<>();
    private int power;

    CraftMetaFirework(CraftMetaItem from) {
        super(from);
        if (from instanceof CraftMetaFirework f) { effects = new ArrayList<>(f.effects); power = f.power; }
    }
    @Override public void addEffect(FireworkEffect effect) { effects.add(java.util.Objects.requireNonNull(effect, "FireworkEffect cannot be null")); }
    @Override public void addEffects(FireworkEffect... fx) { for (FireworkEffect e : fx) addEffect(e); }
    @Override public List<FireworkEffect> getEffects() { return List.copyOf(effects); }
    @Override public int getEffectsSize() { return effects.size(); }
    @Override public void removeEffect(int index) { effects.remove(index); }
    @Override public void clearEffects() { effects.clear(); }
    @Override public boolean hasEffects() { return !effects.isEmpty(); }
    @Override public int getPower() { return power; }
    @Override public void setPower(int power) {
        if (power < 0 || power > 255) throw new IllegalArgumentException("power cannot be less than zero or greater than 255: " + power);
        this.power = power;
    }
    @Override boolean isEmpty() { return super.isEmpty() && effects.isEmpty() && power == 0; }
    @Override public CraftMetaFirework clone() { return new CraftMetaFirework(this); }
    @Override public boolean equals(Object o) { return super.equals(o) && effects.equals(((CraftMetaFirework) o).effects) && power == ((CraftMetaFirework) o).power; }
    @Override public int hashCode() { return (super.hashCode() * 31 + effects.hashCode()) * 31 + power; }
    @Override String metaType() { return "FIREWORK"; }
    @Override public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (power != 0) map.put("power", power);
        if (!effects.isEmpty()) {
            // Each effect goes in as a plain map with its colors as RGB ints, which read() expects
            // back. CraftBukkit puts the FireworkEffect objects themselves in the list, and they
            // serialize as their own sections.
            List<Map<String, Object>> list = new ArrayList<>();
            for (FireworkEffect e : effects) {
                Map<String, Object> m = new java.util.LinkedHashMap<>();
                m.put("type", e.getType().name());
                m.put("flicker", e.hasFlicker());
                m.put("trail", e.hasTrail());
                List<Integer> colors = new ArrayList<>();
                for (org.bukkit.Color c : e.getColors()) colors.add(c.asRGB());
                m.put("colors", colors);
                List<Integer> fades = new ArrayList<>();
                for (org.bukkit.Color c : e.getFadeColors()) fades.add(c.asRGB());
                m.put("fade-colors", fades);
                list.add(m);
            }
            map.put("firework-effects", list);
        }
        return map;
    }
    @Override void read(Map<String, Object> map) {
        super.read(map);
        if (map.get("power") instanceof Number n) power = n.intValue();
        if (map.get("firework-effects") instanceof List<?> list)
            for (Object o : list) {
                Map<?, ?> m = (Map<?, ?>) o;
                FireworkEffect.Builder b = FireworkEffect.builder().with(FireworkEffect.Type.valueOf(String.valueOf(m.get("type"))))
                        .flicker(Boolean.TRUE.equals(m.get("flicker"))).trail(Boolean.TRUE.equals(m.get("trail")));
                for (Object c : (List<?>) m.get("colors")) b.withColor(org.bukkit.Color.fromRGB(((Number) c).intValue()));
                if (m.get("fade-colors") instanceof List<?> fl) for (Object c : fl) b.withFade(org.bukkit.Color.fromRGB(((Number) c).intValue()));
                effects.add(b.build());
            }
    }
}
