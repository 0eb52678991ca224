package utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    /**
     * Writes the content as UTF-8 to the path, replacing an earlier file and making a missing
     * parent folder. An I/O failure is thrown as a RuntimeException.
     */
    public static void writeFile(String path, String content) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                Files.createDirectories(file.getParentFile().toPath());
            }
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
