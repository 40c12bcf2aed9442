// Stand-in for the AWD core's addon base: the core creates the addon by class name, hands it its context and enables it.
package de.galvedor.api;

import standin.StandInServer;

public abstract class AwdAddon {
    private AddonContext ctx;

    public final AddonContext ctx() { return ctx; }

    public abstract void onEnable();

    public abstract void onDisable();

    /** Loads the addon class named, with its data folder under the server's addons folder, and enables it. */
    public static AwdAddon load(String className, StandInServer server) throws ReflectiveOperationException {
        AwdAddon addon = (AwdAddon) Class.forName(className).getDeclaredConstructor().newInstance();
        addon.ctx = new AddonContext(server, addon.getClass());
        addon.onEnable();
        return addon;
    }
}
