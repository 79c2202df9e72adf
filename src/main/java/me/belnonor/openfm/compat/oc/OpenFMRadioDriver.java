/*
 * Exposes a radio block entity to OpenComputers as a component named "openfm_radio". OC calls
 * createEnvironment for the block, which builds an Environment with a network-visible node. Each
 * Environment adds itself to a static map keyed by its radio and removes itself when its own node
 * disconnects. The static queue looks up the radio at a position and sends the event as a
 * "computer.signal" message to everything reachable from each registered node. The callbacks match
 * the ComputerCraft peripheral: mutators check the same CC lock and return {true} or {false,
 * reason}, and getters wrap one value in an array.
 */
package me.belnonor.openfm.compat.oc;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import li.cil.oc.api.Network;
import li.cil.oc.api.driver.NamedBlock;
import li.cil.oc.api.machine.Arguments;
import li.cil.oc.api.machine.Callback;
import li.cil.oc.api.machine.Context;
import li.cil.oc.api.network.ManagedEnvironment;
import li.cil.oc.api.network.Node;
import li.cil.oc.api.network.Visibility;
import li.cil.oc.api.prefab.AbstractManagedEnvironment;
import li.cil.oc.api.prefab.DriverSidedBlockEntity;

import me.belnonor.openfm.world.be.RadioBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public final class OpenFMRadioDriver extends DriverSidedBlockEntity {

    @Override
    public Class<?> getBlockEntityClass() {
        return RadioBlockEntity.class;
    }

    @Override
    public ManagedEnvironment createEnvironment(Level level, BlockPos pos, Direction side) {
        // Null is returned when the position no longer holds a radio, so no component is built.
        if (level.getBlockEntity(pos) instanceof RadioBlockEntity radio) {
            return new Environment(radio);
        }
        return null;
    }

    /**
     * The radio is looked up by position at call time; if no radio is there, or none of its
     * environments is registered, the event is dropped silently.
     */
    public static void queue(ServerLevel level, BlockPos pos, String event, Object[] args) {
        if (level.getBlockEntity(pos) instanceof RadioBlockEntity radio) {
            Environment.queue(radio, event, args);
        }
    }

    public static final class Environment extends AbstractManagedEnvironment implements NamedBlock {
        /**
         * Maps each radio object to every Environment built for it, since createEnvironment can
         * run more than once per radio. The sets come from newKeySet, so queue can iterate while
         * onDisconnect removes.
         */
        private static final ConcurrentHashMap<RadioBlockEntity, Set<Environment>> ENVIRONMENTS = new ConcurrentHashMap<>();
        private final RadioBlockEntity radio;

        private Environment(RadioBlockEntity radio) {
            this.radio = radio;
            // The component name set on the node is the name Lua code uses to find the radio.
            setNode(Network.newNode(this, Visibility.Network).withComponent("openfm_radio").create());
            // The environment becomes a signal target as soon as it is constructed, which is why
            // queue still checks each node for null.
            ENVIRONMENTS.computeIfAbsent(radio, ignored -> ConcurrentHashMap.newKeySet()).add(this);
        }

        private static void queue(RadioBlockEntity radio, String event, Object[] args) {
            Set<Environment> environments = ENVIRONMENTS.get(radio);
            if (environments == null) return;

            // The signal name is prepended to the arguments; for example, event "e" with args {1,
            // 2} gives {"e", 1, 2}.
            Object[] signal = new Object[args.length + 1];
            signal[0] = event;
            System.arraycopy(args, 0, signal, 1, args.length);

            for (Environment environment : environments) {
                Node node = environment.node();
                if (node != null) node.sendToReachable("computer.signal", signal);
            }
        }

        @Override
        public String preferredName() {
            return "openfm_radio";
        }

        @Override
        public int priority() {
            return 0;
        }

        @Override
        public void onDisconnect(Node node) {
            // onDisconnect is called for other nodes as well, so only the disconnect of this
            // environment's own node unregisters it.
            if (node != node()) return;
            Set<Environment> environments = ENVIRONMENTS.get(radio);
            if (environments == null) return;
            environments.remove(this);
            // The two-argument remove deletes the mapping only while it still points to this same
            // set, so a set installed in its place is kept.
            if (environments.isEmpty()) ENVIRONMENTS.remove(radio, environments);
        }

        private static Object[] ok() {
            return new Object[]{true};
        }

        private static Object[] fail(String message) {
            return new Object[]{false, message};
        }

        /**
         * OC calls are refused under the same lock flag that governs the ComputerCraft peripheral.
         */
        private boolean locked() {
            return radio.cc_isLockedForCC();
        }

        @Callback(doc = "function(url:string):boolean, string -- Set the radio stream URL.")
        public Object[] setURL(Context context, Arguments args) {
            if (locked()) return fail("locked");
            // checkString raises an argument error for a missing or non-string value, so there is
            // no null-to-empty mapping here as in the ComputerCraft setURL.
            radio.cc_setStreamUrl(args.checkString(0));
            return ok();
        }

        @Callback(doc = "function():boolean, string -- Start playing the configured stream.")
        public Object[] start(Context context, Arguments args) {
            if (locked()) return fail("locked");
            return radio.cc_start() ? ok() : fail("missing url or volume is 0");
        }

        @Callback(doc = "function():boolean, string -- Stop playback.")
        public Object[] stop(Context context, Arguments args) {
            if (locked()) return fail("locked");
            radio.cc_stop();
            return ok();
        }

        @Callback(doc = "function(url:string):boolean, string -- Set a stream URL and start playback.")
        public Object[] play(Context context, Arguments args) {
            if (locked()) return fail("locked");
            String url = args.checkString(0);
            // A blank URL fails before anything is stored, which leaves the previous URL in place.
            if (url.isBlank()) return fail("missing url");
            radio.cc_setStreamUrl(url);
            return radio.cc_start() ? ok() : fail("volume is 0");
        }

        @Callback(doc = "function():boolean, string -- Increase volume by one step.")
        public Object[] volUp(Context context, Arguments args) {
            if (locked()) return fail("locked");
            // Read-then-set by one step; any range limit is up to cc_setVolume, and ok is returned
            // either way.
            radio.cc_setVolume(radio.cc_getVolume() + 1);
            return ok();
        }

        @Callback(doc = "function():boolean, string -- Decrease volume by one step.")
        public Object[] volDown(Context context, Arguments args) {
            if (locked()) return fail("locked");
            radio.cc_setVolume(radio.cc_getVolume() - 1);
            return ok();
        }

        @Callback(doc = "function():number -- Get the volume from zero to ten.")
        public Object[] getVol(Context context, Arguments args) {
            // Getters skip the lock check and return a one-element array, which Lua receives as a
            // single value.
            return new Object[]{radio.cc_getVolume()};
        }

        @Callback(doc = "function():string -- Get the configured stream URL.")
        public Object[] getURL(Context context, Arguments args) {
            return new Object[]{radio.cc_getStreamUrl()};
        }

        @Callback(doc = "function():boolean -- Return whether the radio is playing.")
        public Object[] isPlaying(Context context, Arguments args) {
            return new Object[]{radio.isPlaying()};
        }

        @Callback(doc = "function():boolean -- Return whether the radio is locked.")
        public Object[] getLockState(Context context, Arguments args) {
            return new Object[]{radio.isLocked()};
        }

        @Callback(doc = "function():string -- Get the current stream title.")
        public Object[] getNowPlaying(Context context, Arguments args) {
            return new Object[]{radio.getNowPlaying()};
        }

        @Callback(doc = "function(color:number):boolean, string -- Set the display color as 0xRRGGBB.")
        public Object[] setScreenColor(Context context, Arguments args) {
            if (locked()) return fail("locked");
            // checkInteger rejects a missing or non-numeric argument; the value is passed through
            // without masking to 0xRRGGBB.
            radio.cc_setScreenColor(args.checkInteger(0));
            return ok();
        }

        @Callback(doc = "function():number -- Get the display color as 0xRRGGBB.")
        public Object[] getScreenColor(Context context, Arguments args) {
            return new Object[]{radio.cc_getScreenColor()};
        }

        @Callback(doc = "function(text:string):boolean, string -- Set the radio display text.")
        public Object[] setScreenText(Context context, Arguments args) {
            if (locked()) return fail("locked");
            radio.cc_setScreenText(args.checkString(0));
            return ok();
        }

        @Callback(doc = "function():string -- Get the radio display text.")
        public Object[] getScreenText(Context context, Arguments args) {
            return new Object[]{radio.cc_getScreenText()};
        }
    }
}
