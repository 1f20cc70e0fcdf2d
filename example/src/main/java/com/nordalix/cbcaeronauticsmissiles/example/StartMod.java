/*
 * Prints, under a heading per category, only the entries whose namespace equals the mod id:
 * registry keys go through print, creative-tab stacks are matched by their item's registry key,
 * and payload channels by their type id, each tagged with its direction. The host is started, a
 * player added and the ticks run before any listing, so the output shows the registries and tab
 * contents as they stand after that startup.
 */
package com.nordalix.cbcaeronauticsmissiles.example;

import com.nordalix.cbcaeronauticsmissiles.CbcAeronauticsMissiles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import standin.GameHost;

/**
 * Plays the host's part: starts the mod (and its client side) through the stand-in host, creates a
 * world with a player, runs some ticks and prints what the mod registered.
 */
public final class StartMod {
    public static void main(final String[] args) {
        final GameHost host = GameHost.start(true);
        host.joinClient(host.addPlayer("Pilot", new Vec3(0.5, 64, 0.5), 0, 0));
        host.tick(20);

        print("Blocks", BuiltInRegistries.BLOCK);
        print("Items", BuiltInRegistries.ITEM);
        // Tab entries print in the order the map and its stack lists yield them, not sorted, and
        // get no heading of their own, so they appear straight after the Items list.
        host.creativeTabs.forEach((tab, stacks) -> stacks.stream()
                .filter(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals(CbcAeronauticsMissiles.MOD_ID))
                .forEach(stack -> System.out.println("  tab " + tab.location() + ": " + BuiltInRegistries.ITEM.getKey(stack.getItem()))));
        print("Block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE);
        print("Menus", BuiltInRegistries.MENU);
        print("Particle types", BuiltInRegistries.PARTICLE_TYPE);
        System.out.println("Payloads:");
        PayloadRegistrar.channels().stream()
                .filter(channel -> channel.type().id().getNamespace().equals(CbcAeronauticsMissiles.MOD_ID))
                .forEach(channel -> System.out.println("  " + channel.type().id() + (channel.toClient() ? " (to client)" : " (to server)")));
        System.out.println("Ran " + host.overworld().getGameTime() + " ticks.");
    }

    private static void print(final String title, final Registry<?> registry) {
        System.out.println(title + ":");
        // Every kept key shares the mod's namespace, so sorting their string forms orders them by
        // path alone.
        registry.keySet().stream()
                .filter(id -> id.getNamespace().equals(CbcAeronauticsMissiles.MOD_ID))
                .map(ResourceLocation::toString)
                .sorted()
                .forEach(id -> System.out.println("  " + id));
    }
}
