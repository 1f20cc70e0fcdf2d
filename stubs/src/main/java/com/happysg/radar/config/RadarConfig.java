// Stand-in for Create Radars' config: the server values the mod reads.
package com.happysg.radar.config;

public final class RadarConfig {
    private static final Server SERVER = new Server();

    private RadarConfig() {
    }

    public static Server server() {
        return SERVER;
    }

    public static final class Server {
        /** Largest distance (blocks) between a network controller and a data link. */
        public final Value<Integer> radarLinkRange = new Value<>(16);
    }

    public static final class Value<T> {
        private T value;

        Value(T defaultValue) {
            this.value = defaultValue;
        }

        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }
}
