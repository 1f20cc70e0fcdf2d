/*
 * Starts the game host and checks what the mod registers. Block, item, block entity, menu and
 * particle ids are compared by path within the mod's namespace. The test also checks the items
 * added to two creative tabs in order, the number of network channels, the mount's movement
 * behaviour, the copycat's block colour and the ponder plugin.
 */
package com.nordalix.cbcaeronauticsmissiles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nordalix.cbcaeronauticsmissiles.content.mount.MissileMountMovementBehaviour;
import com.nordalix.cbcaeronauticsmissiles.content.ponder.CbcMissilesPonderPlugin;
import com.simibubi.create.api.behaviour.movement.MovementBehaviour;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import standin.GameHost;

/** Job 1: the host loads both entry points and everything the mod registers is there. */
class ModLoadTest {
    /**
     * Keeps only ids in the mod's namespace and returns their paths as a set. Other mods' entries
     * are ignored and order does not matter.
     */
    private static Set<String> modIds(final Registry<?> registry) {
        return registry.keySet().stream()
                .filter(id -> id.getNamespace().equals(CbcAeronauticsMissiles.MOD_ID))
                .map(ResourceLocation::getPath)
                .collect(Collectors.toSet());
    }

    private static List<Object> tab(final GameHost host, final Object key) {
        // Maps the tab's stacks to their items, typed as Object, so the list can be compared by
        // equals with a list of item instances.
        return host.creativeTabs.get(key).stream().map(ItemStack::getItem).map(Object.class::cast).toList();
    }

    @Test
    void loadsAndRegistersEverything() {
        final GameHost host = GameHost.start(true);
        final Set<String> blocks = Set.of("octagonal_copycat", "aircraft_proximity_fuze", "missile_mount", "actuator_fins",
                "guidance_computer", "targeting_interface", "rocket_motor");
        // The same seven names for blocks and items means each block has an item and no extra
        // items exist.
        assertEquals(blocks, modIds(BuiltInRegistries.BLOCK));
        assertEquals(blocks, modIds(BuiltInRegistries.ITEM));
        // Only the number of block entity types is checked, not their names.
        assertEquals(7, modIds(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(Set.of("rocket_motor"), modIds(BuiltInRegistries.MENU));
        assertEquals(Set.of("rocket_exhaust"), modIds(BuiltInRegistries.PARTICLE_TYPE));

        // A List comparison, so the order of items inside the building-blocks tab matters too.
        assertEquals(List.of(CbcAeronauticsMissiles.OCTAGONAL_COPYCAT_ITEM.get(), CbcAeronauticsMissiles.AIRCRAFT_PROXIMITY_FUZE_ITEM.get(),
                CbcAeronauticsMissiles.MISSILE_MOUNT_ITEM.get(), CbcAeronauticsMissiles.ACTUATOR_FINS_ITEM.get(),
                CbcAeronauticsMissiles.ROCKET_MOTOR_ITEM.get(), CbcAeronauticsMissiles.GUIDANCE_COMPUTER_ITEM.get()),
                tab(host, CreativeModeTabs.BUILDING_BLOCKS));
        assertEquals(List.of(CbcAeronauticsMissiles.TARGETING_INTERFACE_ITEM.get()), tab(host, CreativeModeTabs.COMBAT));

        // Counts payload channels whose type id lies in the mod's namespace; exactly five are
        // expected.
        assertEquals(5, PayloadRegistrar.channels().stream()
                .filter(channel -> channel.type().id().getNamespace().equals(CbcAeronauticsMissiles.MOD_ID)).count());
        assertInstanceOf(MissileMountMovementBehaviour.class,
                MovementBehaviour.REGISTRY.get(CbcAeronauticsMissiles.MISSILE_MOUNT.get()));

        // A block colour handler must be registered for the octagonal copycat.
        assertTrue(Minecraft.getInstance().getBlockColors().hasColor(CbcAeronauticsMissiles.OCTAGONAL_COPYCAT.get()));
        assertTrue(PonderIndex.getPlugins().stream().anyMatch(CbcMissilesPonderPlugin.class::isInstance));
    }
}
