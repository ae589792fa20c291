// Stand-in for Minecraft's Entity: a named being in a level, with a UUID, a position and a look direction.
package net.minecraft.world.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Level level;
    private final String name;
    private final UUID uuid;
    private final Vec3 position = new Vec3(0.5, 64, 0.5);
    private Vec3 lookAngle = new Vec3(0, 0, 1);
    private boolean shiftKeyDown;

    /** The UUID is the one an offline server gives the name, so a player keeps it across restarts. */
    protected Entity(Level level, String name) {
        this.level = level;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Level level() {
        return level;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public UUID getUUID() {
        return uuid;
    }

    public Vec3 getEyePosition() {
        return position.add(new Vec3(0, 1.62, 0));
    }

    public Vec3 getLookAngle() {
        return lookAngle;
    }

    /** Turns the eyes towards a point. */
    public void lookAt(Vec3 target) {
        Vec3 toTarget = target.add(getEyePosition().scale(-1));
        lookAngle = toTarget.scale(1 / Math.sqrt(toTarget.x * toTarget.x + toTarget.y * toTarget.y + toTarget.z * toTarget.z));
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }
}
