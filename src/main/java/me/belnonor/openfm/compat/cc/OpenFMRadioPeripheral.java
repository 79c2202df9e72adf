/*
 * Exposes a radio block entity to ComputerCraft computers as a peripheral of type "openfm_radio".
 * Attaching or detaching a computer records or drops it in CCEvents under the radio's dimension
 * and position, which is how signals queued there reach it. Every Lua function runs on the main
 * thread. The mutating ones first check the radio's CC lock and answer {false, "locked"} when it
 * is set, otherwise {true} or {false, reason}, while the getters return a plain value read
 * straight from the block entity.
 */
package me.belnonor.openfm.compat.cc;

import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import javax.annotation.Nullable;

import me.belnonor.openfm.world.be.RadioBlockEntity;

import net.minecraft.server.level.ServerLevel;

public final class OpenFMRadioPeripheral implements IPeripheral {
    private final RadioBlockEntity radio;

    public OpenFMRadioPeripheral(RadioBlockEntity radio) {
        this.radio = radio;
    }

    @Override
    public String getType() {
        return "openfm_radio";
    }

    /**
     * Two wrappers are equal only when they hold the very same block entity object, compared by
     * reference, not an equal one.
     */
    @Override
    public boolean equals(@Nullable IPeripheral other) {
        return other instanceof OpenFMRadioPeripheral o && o.radio == radio;
    }

    @Override
    public void attach(IComputerAccess computer) {
        // Registration needs a ServerLevel because CCEvents keys on its dimension; when getLevel
        // returns null or a non-server level, the computer is not recorded and gets no queued
        // signals.
        if (radio.getLevel() instanceof ServerLevel level) {
            CCEvents.register(level, radio.getBlockPos(), computer);
        }
    }

    @Override
    public void detach(IComputerAccess computer) {
        // Rebuilds the same dimension-and-position key as attach so the matching CCEvents entry is
        // found.
        if (radio.getLevel() instanceof ServerLevel level) {
            CCEvents.unregister(level, radio.getBlockPos(), computer);
        }
    }

    /**
     * Lua sees a success as true, or a failure as false followed by a message string.
     */
    private static Object[] ok() {
        return new Object[]{true};
    }

    private static Object[] fail(String msg) {
        return new Object[]{false, msg};
    }

    private boolean lockedForCC() {
        return radio.cc_isLockedForCC();
    }

    @LuaFunction(mainThread = true)
    public Object[] setURL(String url) {
        if (lockedForCC()) return fail("locked");
        // Null is stored as an empty string, and a blank URL is accepted here, unlike in play.
        radio.cc_setStreamUrl(url == null ? "" : url);
        return ok();
    }

    @LuaFunction(mainThread = true)
    public Object[] start() {
        if (lockedForCC()) return fail("locked");
        boolean started = radio.cc_start();
        // A false from cc_start has two possible causes that the peripheral cannot tell apart, so
        // both are named in one message.
        return started ? ok() : fail("missing url or volume is 0");
    }

    @LuaFunction(mainThread = true)
    public Object[] stop() {
        if (lockedForCC()) return fail("locked");
        radio.cc_stop();
        return ok();
    }

    @LuaFunction(mainThread = true)
    public Object[] play(String url) {
        if (lockedForCC()) return fail("locked");

        // A null or blank URL fails before the radio is touched, so the stored URL stays
        // unchanged; once a URL is set, a false from cc_start is reported as volume 0 only.
        url = url == null ? "" : url;
        if (url.isBlank()) return fail("missing url");

        radio.cc_setStreamUrl(url);
        boolean started = radio.cc_start();
        return started ? ok() : fail("volume is 0");
    }

    @LuaFunction(mainThread = true)
    public Object[] volUp() {
        if (lockedForCC()) return fail("locked");
        // Read-then-set by one step, and ok is returned either way; for example, at volume 10 this
        // passes 11, and what happens to it is up to cc_setVolume.
        radio.cc_setVolume(radio.cc_getVolume() + 1);
        return ok();
    }

    @LuaFunction(mainThread = true)
    public Object[] volDown() {
        if (lockedForCC()) return fail("locked");
        radio.cc_setVolume(radio.cc_getVolume() - 1);
        return ok();
    }

    /**
     * Getters skip the lock check, so they still work while the radio is locked.
     */
    @LuaFunction(mainThread = true)
    public int getVol() {
        return radio.cc_getVolume();
    }

    @LuaFunction(mainThread = true)
    public String getURL() {
        return radio.cc_getStreamUrl();
    }

    @LuaFunction(mainThread = true)
    public boolean isPlaying() {
        return radio.isPlaying();
    }

    @LuaFunction(mainThread = true)
    public boolean getLockState() {
        return radio.isLocked();
    }

    @LuaFunction(mainThread = true)
    public String getNowPlaying() {
        return radio.getNowPlaying();
    }

    @LuaFunction(mainThread = true)
    public Object[] setScreenColor(int rgb) {
        if (lockedForCC()) return fail("locked");
        radio.cc_setScreenColor(rgb);
        return ok();
    }

    @LuaFunction(mainThread = true)
    public int getScreenColor() {
        return radio.cc_getScreenColor();
    }

    @LuaFunction(mainThread = true)
    public Object[] setScreenText(String text) {
        if (lockedForCC()) return fail("locked");
        radio.cc_setScreenText(text == null ? "" : text);
        return ok();
    }

    @LuaFunction(mainThread = true)
    public String getScreenText() {
        return radio.cc_getScreenText();
    }
}
