package net.neoforged.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Stand-in for FML's container of one loaded mod: its configs and its extension points.
 */
public class ModContainer {
    private final String modId;
    private final Map<Class<?>, Object> extensionPoints = new ConcurrentHashMap<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    /**
     * Loads {@code config/<modid>-<type>.toml} from the working folder into the spec when the file
     * exists: {@code key = value} lines, with comments and section headers skipped.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path file = Path.of("config", modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        if (!Files.exists(file)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file)) {
                String entry = line.replaceAll("#.*", "").trim();
                int equals = entry.indexOf('=');
                if (entry.startsWith("[") || equals < 0) {
                    continue;
                }
                ModConfigSpec.ConfigValue<?> value = spec.getValue(entry.substring(0, equals).trim());
                if (value != null) {
                    value.parse(entry.substring(equals + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public <T> void registerExtensionPoint(Class<T> point, T extension) {
        extensionPoints.put(point, extension);
    }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(point.cast(extensionPoints.get(point)));
    }
}
