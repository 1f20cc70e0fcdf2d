// Stand-in for Minecraft's ClientLevel: the client's view of a level; here it shows the server level's blocks and block entities.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    /** The server level this client level shows. */
    public Level source() {
        return source;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return source.getBlockEntity(pos);
    }

    @Override
    public long getGameTime() {
        return source.getGameTime();
    }
}
