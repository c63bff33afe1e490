package net.neoforged.neoforge.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Stand-in for NeoForge's config spec: named values with defaults, a ranged value kept within its
 * range. Comments are not kept.
 */
public class ModConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** The value defined under this key, or null. */
    public ConfigValue<?> getValue(String key) {
        return values.get(key);
    }

    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();

        public Builder comment(String comment) {
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(defaultValue, min, max));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            values.put(path, value);
            return value;
        }
    }

    public static class ConfigValue<T extends Comparable<T>> implements Supplier<T> {
        private final T min;
        private final T max;
        private final Function<String, T> parser;
        private volatile T value;

        ConfigValue(T defaultValue, T min, T max, Function<String, T> parser) {
            this.min = min;
            this.max = max;
            this.parser = parser;
            set(defaultValue);
        }

        @Override
        public T get() {
            // This gives the default even before any file is read, while NeoForge throws until the
            // config is loaded.
            return value;
        }

        public void set(T value) {
            // An out-of-range value is clamped to the nearer bound here, while NeoForge resets an
            // invalid value from the file to its default.
            if (min != null && value.compareTo(min) < 0) {
                value = min;
            } else if (max != null && value.compareTo(max) > 0) {
                value = max;
            }
            this.value = value;
        }

        /** Sets the value from its text in a config file. */
        public void parse(String text) {
            set(parser.apply(text));
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, null, null, Boolean::parseBoolean);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue, double min, double max) {
            super(defaultValue, min, max, Double::parseDouble);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, min, max, Integer::parseInt);
        }
    }
}
