// Stand-in for Minecraft's DataFixTypes: which kind of saved data a data fixer would upgrade (no upgrading here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, CHUNK, SAVED_DATA_COMMAND_STORAGE, SAVED_DATA_RANDOM_SEQUENCES, SAVED_DATA_SCOREBOARD,
    SAVED_DATA_STRUCTURE_FEATURE_INDICES, SAVED_DATA_MAP_DATA, SAVED_DATA_RAIDS
}
