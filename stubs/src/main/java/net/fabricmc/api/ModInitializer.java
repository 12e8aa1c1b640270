/*
 * Stand-in for Fabric Loader's ModInitializer: the `main` entrypoint the host creates and starts.
 */
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
