/*
 * Defines the packets a radar-guided missile network exchanges between client and server on
 * NeoForge. The server sends the client a snapshot of controller, radar, mounts, tracks and the
 * current designation. The client sends requests to designate a track, designate a ground point,
 * or launch from a mount, and the server answers each launch request with a result. Server-bound
 * handlers act only for a ServerPlayer and pass work to MissileNetworkManager, while client-bound
 * handlers pass payloads to TargetingInterfaceState. Shared private helpers write targets, vectors
 * and bounded lists, so every payload uses one wire layout for these parts.
 */
package com.nordalix.cbcaeronauticsmissiles.content.network;

import com.nordalix.cbcaeronauticsmissiles.client.TargetingInterfaceState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class MissileNetworkPayloads {
    /**
     * List size limits are enforced on both sides. The snapshot constructor silently truncates
     * longer lists, while decode rejects a larger count with an exception.
     */
    public static final int MAX_MOUNTS_PER_SNAPSHOT = 64;
    public static final int MAX_TRACKS_PER_SNAPSHOT = 128;

    /**
     * Length limits passed to writeUtf and readUtf, for track ids and for track category and
     * entity type strings.
     */
    private static final int MAX_ID_LENGTH = 128;
    private static final int MAX_TYPE_LENGTH = 128;

    private MissileNetworkPayloads() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under version "2", which is the string the channel's
        // peers compare, so any change to a wire layout should come with a new version.
        PayloadRegistrar registrar = event.registrar("2");

        registrar.playToClient(
                SnapshotPayload.TYPE,
                SnapshotPayload.STREAM_CODEC,
                MissileNetworkPayloads::handleSnapshot
        );

        registrar.playToServer(
                DesignateTrackPayload.TYPE,
                DesignateTrackPayload.STREAM_CODEC,
                MissileNetworkPayloads::handleDesignateTrack
        );

        registrar.playToServer(
                DesignateGroundPayload.TYPE,
                DesignateGroundPayload.STREAM_CODEC,
                MissileNetworkPayloads::handleDesignateGround
        );

        registrar.playToServer(
                LaunchRequestPayload.TYPE,
                LaunchRequestPayload.STREAM_CODEC,
                MissileNetworkPayloads::handleLaunchRequest
        );

        registrar.playToClient(
                LaunchResultPayload.TYPE,
                LaunchResultPayload.STREAM_CODEC,
                MissileNetworkPayloads::handleLaunchResult
        );
    }

    /**
     * Runs for a snapshot received from the server and hands the decoded payload over unchanged.
     */
    private static void handleSnapshot(SnapshotPayload payload, IPayloadContext context) {
        TargetingInterfaceState.acceptSnapshot(payload);
    }

    private static void handleDesignateTrack(DesignateTrackPayload payload, IPayloadContext context) {
        // The pattern match drops the request unless the sender is a ServerPlayer, so the manager
        // is only ever given a server-side player.
        if (context.player() instanceof ServerPlayer player) {
            MissileNetworkManager.tryDesignateTrack(player, payload.trackId());
        }
    }

    private static void handleDesignateGround(DesignateGroundPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            MissileNetworkManager.tryDesignateGround(player, payload.clientHit());
        }
    }

    /**
     * The reply echoes the requested mount id but carries result.target(), the target the manager
     * reports, rather than the client's expectedTarget. No reply is sent when the sender is not a
     * ServerPlayer.
     */
    private static void handleLaunchRequest(LaunchRequestPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            MissileNetworkManager.LaunchAttempt result =
                    MissileNetworkManager.tryLaunch(player, payload.mountId(), payload.expectedTarget());

            context.reply(new LaunchResultPayload(
                    result.success(),
                    payload.mountId(),
                    result.target()
            ));
        }
    }

    private static void handleLaunchResult(LaunchResultPayload payload, IPayloadContext context) {
        TargetingInterfaceState.acceptLaunchResult(payload);
    }

    /**
     * Sent as its ordinal in one byte, so reordering or inserting constants changes what existing
     * values mean on the wire. An out-of-range byte decodes as OFFLINE.
     */
    public enum RadarStatus {
        OFFLINE,
        ONLINE,
        DEGRADED
    }

    public record MountSnapshot(
            UUID id,
            boolean ready,
            boolean armed
    ) {
    }

    public record TrackSnapshot(
            String id,
            Vec3 position,
            Vec3 velocity,
            String category,
            String entityType,
            long scannedTime,
            boolean friendly,
            boolean safeZone
    ) {
        /**
         * Only tracks whose category is exactly "SABLE" and that are neither friendly nor in a
         * safe zone can be selected. A null category gives false, because equals is called on the
         * literal.
         */
        public boolean selectable() {
            return "SABLE".equals(category) && !friendly && !safeZone;
        }
    }

    public record SnapshotPayload(
            boolean controllerOnline,
            RadarStatus radarStatus,
            List<MountSnapshot> mounts,
            List<TrackSnapshot> tracks,
            TargetSolution designation,
            long serverGameTime
    ) implements CustomPacketPayload {
        public static final Type<SnapshotPayload> TYPE = new Type<>(id("radar_network_snapshot"));

        public static final StreamCodec<RegistryFriendlyByteBuf, SnapshotPayload> STREAM_CODEC = StreamCodec
                .of(SnapshotPayload::encode, SnapshotPayload::decode);

        /**
         * Normalizes every instance, whether built on the server or by decode. A null status
         * becomes OFFLINE and a null designation becomes none. Each list becomes an immutable copy
         * cut to its limit, for example 200 tracks keep the first 128. This means encode never
         * writes a count that decode would reject.
         */
        public SnapshotPayload {
            radarStatus = radarStatus == null ? RadarStatus.OFFLINE : radarStatus;
            designation = designation == null ? TargetSolution.none() : designation;
            mounts = boundedCopy(mounts, MAX_MOUNTS_PER_SNAPSHOT);
            tracks = boundedCopy(tracks, MAX_TRACKS_PER_SNAPSHOT);
        }

        /**
         * The write order here is the wire layout, and decode must read fields in exactly this
         * order: flag, status byte, mount count and mounts, track count and tracks, designation,
         * then game time.
         */
        private static void encode(RegistryFriendlyByteBuf buffer, SnapshotPayload payload) {
            buffer.writeBoolean(payload.controllerOnline());
            buffer.writeByte(payload.radarStatus().ordinal());

            buffer.writeVarInt(payload.mounts().size());
            for (MountSnapshot mount : payload.mounts()) {
                buffer.writeUUID(mount.id());
                buffer.writeBoolean(mount.ready());
                buffer.writeBoolean(mount.armed());
            }

            buffer.writeVarInt(payload.tracks().size());
            for (TrackSnapshot track : payload.tracks()) {
                buffer.writeUtf(track.id(), MAX_ID_LENGTH);
                writeVec3(buffer, track.position());
                writeVec3(buffer, track.velocity());
                buffer.writeUtf(track.category(), MAX_TYPE_LENGTH);
                buffer.writeUtf(track.entityType(), MAX_TYPE_LENGTH);
                buffer.writeLong(track.scannedTime());
                buffer.writeBoolean(track.friendly());
                buffer.writeBoolean(track.safeZone());
            }

            writeTarget(buffer, payload.designation());
            buffer.writeLong(payload.serverGameTime());
        }

        /**
         * Each count is checked against its limit before the ArrayList is sized, so a count that
         * is negative or too large throws instead of allocating.
         */
        private static SnapshotPayload decode(RegistryFriendlyByteBuf buffer) {
            boolean controllerOnline = buffer.readBoolean();
            RadarStatus radarStatus = enumByOrdinal(
                    RadarStatus.values(),
                    buffer.readUnsignedByte(),
                    RadarStatus.OFFLINE
            );

            int mountCount = checkedCount(buffer.readVarInt(), MAX_MOUNTS_PER_SNAPSHOT);
            List<MountSnapshot> mounts = new ArrayList<>(mountCount);
            for (int i = 0; i < mountCount; i++) {
                mounts.add(new MountSnapshot(
                        buffer.readUUID(),
                        buffer.readBoolean(),
                        buffer.readBoolean()
                ));
            }

            int trackCount = checkedCount(buffer.readVarInt(), MAX_TRACKS_PER_SNAPSHOT);
            List<TrackSnapshot> tracks = new ArrayList<>(trackCount);
            for (int i = 0; i < trackCount; i++) {
                // Java evaluates constructor arguments left to right, so the reads follow the
                // order encode wrote position, velocity, category, entityType, scannedTime,
                // friendly and safeZone.
                tracks.add(new TrackSnapshot(
                        buffer.readUtf(MAX_ID_LENGTH),
                        readVec3(buffer),
                        readVec3(buffer),
                        buffer.readUtf(MAX_TYPE_LENGTH),
                        buffer.readUtf(MAX_TYPE_LENGTH),
                        buffer.readLong(),
                        buffer.readBoolean(),
                        buffer.readBoolean()
                ));
            }

            // The designation is read into a local first, and serverGameTime is the last argument,
            // because encode writes the target before the trailing long.
            TargetSolution designation = readTarget(buffer);
            return new SnapshotPayload(
                    controllerOnline,
                    radarStatus,
                    mounts,
                    tracks,
                    designation,
                    buffer.readLong()
            );
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record DesignateTrackPayload(String trackId) implements CustomPacketPayload {
        public static final Type<DesignateTrackPayload> TYPE = new Type<>(id("designate_radar_track"));

        /**
         * The only field is the track id, written as a string of up to MAX_ID_LENGTH characters.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DesignateTrackPayload> STREAM_CODEC = StreamCodec
                .of(
                        (buffer, payload) -> buffer.writeUtf(payload.trackId(), MAX_ID_LENGTH),
                        buffer -> new DesignateTrackPayload(buffer.readUtf(MAX_ID_LENGTH))
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record DesignateGroundPayload(Vec3 clientHit) implements CustomPacketPayload {
        public static final Type<DesignateGroundPayload> TYPE = new Type<>(id("designate_ground"));

        /**
         * A null hit point is written as three zero doubles and decodes as Vec3.ZERO.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, DesignateGroundPayload> STREAM_CODEC = StreamCodec
                .of(
                        (buffer, payload) -> writeVec3(buffer, payload.clientHit()),
                        buffer -> new DesignateGroundPayload(readVec3(buffer))
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record LaunchRequestPayload(
            UUID mountId,
            TargetSolution expectedTarget
    ) implements CustomPacketPayload {
        public static final Type<LaunchRequestPayload> TYPE = new Type<>(id("launch_designated_missile"));

        /**
         * Layout: the mount UUID, then the target in writeTarget's format.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, LaunchRequestPayload> STREAM_CODEC = StreamCodec
                .of(
                        (buffer, payload) -> {
                            buffer.writeUUID(payload.mountId());
                            writeTarget(buffer, payload.expectedTarget());
                        },
                        buffer -> new LaunchRequestPayload(buffer.readUUID(), readTarget(buffer))
                );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record LaunchResultPayload(
            boolean success,
            UUID mountId,
            TargetSolution target
    ) implements CustomPacketPayload {
        public static final Type<LaunchResultPayload> TYPE = new Type<>(id("launch_designated_missile_result"));

        public static final StreamCodec<RegistryFriendlyByteBuf, LaunchResultPayload> STREAM_CODEC = StreamCodec
                .of(LaunchResultPayload::encode, LaunchResultPayload::decode);

        /**
         * Layout: the success flag, the mount UUID, then the target in writeTarget's format.
         */
        private static void encode(RegistryFriendlyByteBuf buffer, LaunchResultPayload payload) {
            buffer.writeBoolean(payload.success());
            buffer.writeUUID(payload.mountId());
            writeTarget(buffer, payload.target());
        }

        private static LaunchResultPayload decode(RegistryFriendlyByteBuf buffer) {
            return new LaunchResultPayload(
                    buffer.readBoolean(),
                    buffer.readUUID(),
                    readTarget(buffer)
            );
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * A null target is written as NONE. After the kind byte, only that kind's fields follow:
     * nothing for NONE, the id for TRACK, and dimension plus position for GROUND. For example, a
     * ground target at (1, 2, 3) is written as byte 2, a resource location, then three doubles.
     */
    private static void writeTarget(RegistryFriendlyByteBuf buffer, TargetSolution target) {
        TargetSolution safe = target == null ? TargetSolution.none() : target;
        buffer.writeByte(safe.kind().ordinal());

        if (safe.isTrack()) {
            buffer.writeUtf(safe.trackId(), MAX_ID_LENGTH);
        } else if (safe.isGround()) {
            buffer.writeResourceLocation(safe.dimension());
            writeVec3(buffer, safe.position());
        }
    }

    /**
     * An unknown kind byte falls back to NONE and reads nothing more. A TRACK with an empty id
     * makes the TargetSolution constructor throw IllegalArgumentException.
     */
    private static TargetSolution readTarget(RegistryFriendlyByteBuf buffer) {
        TargetSolution.Kind kind = enumByOrdinal(
                TargetSolution.Kind.values(),
                buffer.readUnsignedByte(),
                TargetSolution.Kind.NONE
        );

        return switch (kind) {
            case NONE -> TargetSolution.none();
            case TRACK -> TargetSolution.track(buffer.readUtf(MAX_ID_LENGTH));
            case GROUND -> TargetSolution.ground(
                    buffer.readResourceLocation(),
                    readVec3(buffer)
            );
        };
    }

    /**
     * Always writes 24 bytes, three doubles in x, y, z order, with null treated as the origin.
     */
    private static void writeVec3(RegistryFriendlyByteBuf buffer, Vec3 value) {
        Vec3 safe = value == null ? Vec3.ZERO : value;
        buffer.writeDouble(safe.x);
        buffer.writeDouble(safe.y);
        buffer.writeDouble(safe.z);
    }

    private static Vec3 readVec3(RegistryFriendlyByteBuf buffer) {
        return new Vec3(
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble()
        );
    }

    /**
     * Accepts any count from 0 to maximum inclusive, for example 128 for tracks, and otherwise
     * throws IllegalArgumentException.
     */
    private static int checkedCount(int count, int maximum) {
        if (count < 0 || count > maximum) {
            throw new IllegalArgumentException("Invalid payload list size: " + count);
        }

        return count;
    }

    // Immutable copy truncated to at most maximum entries.
    private static <T> List<T> boundedCopy(List<T> values, int maximum) {
        // Null and empty inputs both give the shared empty list.
        if (values == null || values.isEmpty()) {
            return List.of();
        }

        int size = Math.min(values.size(), maximum);
        // copyOf detaches the result from the caller's list, so later changes to that list do not
        // reach the payload. copyOf also throws NullPointerException if the kept range holds a
        // null element.
        return List.copyOf(values.subList(0, size));
    }

    /**
     * Bounds check for decoded ordinals. For example, byte 7 for RadarStatus, which has three
     * constants, yields the fallback.
     */
    private static <T> T enumByOrdinal(T[] values, int ordinal, T fallback) {
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }

    /**
     * All payload ids share this namespace; only the path differs.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("cbcaeronauticsmissiles", path);
    }
}
