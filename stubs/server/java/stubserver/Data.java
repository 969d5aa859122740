// Part of the platform stand-in for tests and the start example: loads the seed data files.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Seed files are read from the folder named by the system property stubserver.data, else from
 * stubs/server/data under the working directory (the project root for Maven and the start),
 * else from the class path as data/NAME. Each call parses afresh, so every server has its own copy.
 */
public class Data {

    /** The seed folder, or null when the files come from the class path. */
    static Path dir() {
        String dir = System.getProperty("stubserver.data", "stubs/server/data");
        return Files.isDirectory(Path.of(dir)) ? Path.of(dir).toAbsolutePath() : null;
    }

    public byte[] bytes(String name) {
        try {
            Path dir = dir();
            if (dir != null) {
                return Files.readAllBytes(dir.resolve(name));
            }
            try (InputStream in = Data.class.getClassLoader().getResourceAsStream("data/" + name)) {
                if (in == null) {
                    throw new IOException("seed file not found: data/" + name);
                }
                return in.readAllBytes();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public JSONArray array(String name) {
        return (JSONArray) JSON.parse(new String(bytes(name), StandardCharsets.UTF_8), Feature.OrderedField);
    }

    public JSONObject object(String name) {
        return JSON.parseObject(new String(bytes(name), StandardCharsets.UTF_8), Feature.OrderedField);
    }
}
