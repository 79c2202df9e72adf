/*
 * Registers the radio menu type under the id radio_menu through the registrar's dedicated method
 * and keeps the returned handle.
 */
package me.belnonor.openfm.reg;

import me.belnonor.openfm.platform.OpenFMRegistrar;
import me.belnonor.openfm.platform.RegistrySupplier;
import me.belnonor.openfm.world.menu.RadioMenu;

import net.minecraft.world.inventory.MenuType;

public final class ModMenus {
    /**
     * Stays null until register has run.
     */
    public static RegistrySupplier<MenuType<RadioMenu>> RADIO_MENU;

    public static void register(OpenFMRegistrar r) {
        RADIO_MENU = r.registerRadioMenu("radio_menu");
    }
    private ModMenus() {}
}
