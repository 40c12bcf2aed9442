// Stand-in for Bukkit's YamlConfiguration, read and written through SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        // A missing file is logged as a warning here, while Bukkit passes over it silently.
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            if (new Yaml().load(in) instanceof Map<?, ?> map) config.root.putAll((Map<String, Object>) map);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("YamlConfiguration").warning("Kann " + file + " nicht laden: " + e);
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
