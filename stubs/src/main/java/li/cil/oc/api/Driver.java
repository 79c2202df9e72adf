// Stand-in host: OpenComputers' Driver (see README).
package li.cil.oc.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import li.cil.oc.api.driver.DriverBlock;

/** The registry of block drivers that machines ask about their neighbours. */
public final class Driver {
    private static final List<DriverBlock> BLOCK_DRIVERS = new CopyOnWriteArrayList<>();

    private Driver() {
    }

    public static void add(DriverBlock driver) {
        BLOCK_DRIVERS.add(driver);
    }

    /** The block drivers in the order they were added. */
    public static List<DriverBlock> blockDrivers() {
        return List.copyOf(BLOCK_DRIVERS);
    }
}
