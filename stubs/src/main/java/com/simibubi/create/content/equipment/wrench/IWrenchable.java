// Stand-in for Create's IWrenchable: blocks that react to the wrench, and the wrench sounds.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;

public interface IWrenchable {
    SoundEvent WRENCH_ROTATE = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", "wrench_rotate"));

    static void playRotateSound(Level level, BlockPos pos) {
        level.playSound(null, pos, WRENCH_ROTATE, SoundSource.BLOCKS, 1, level.random.nextFloat() * 0.5f + 0.5f);
    }
}
