package utils;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;
import dataplatform.DataPlatform;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the data platform stand-in once, on a free loopback port with stubs/data, and points
 * ConfigUtil at it, at the given projects and at an emptied export folder under target/.
 */
public class TestPlatform {
    private static final File EXPORT_DIR = new File("target/jobs");
    private static HttpServer server;

    public static void use(String projects) throws IOException {
        if (server == null) {
            server = DataPlatform.start(0, "stubs/data");
            ConfigUtil.prop.setProperty("dataPlatform.baseUrl", "http://localhost:" + server.getAddress().getPort());
        }
        ConfigUtil.prop.setProperty("projects", projects);
        ConfigUtil.prop.setProperty("export.path", EXPORT_DIR + "/export");
        for (File file : listFiles()) {
            Files.delete(file.toPath());
        }
    }

    private static List<File> listFiles() {
        File[] files = EXPORT_DIR.listFiles();
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    /**
     * The number of files exported since use.
     */
    public static int fileCount() {
        return listFiles().size();
    }

    /**
     * The key's values in the rows of the table's export file, in file order.
     */
    public static List<String> column(String table, String key) throws IOException {
        List<String> values = new ArrayList<>();
        String path = ConfigUtil.getProperty("export.path") + "\\" + table + ".json";
        for (String line : Files.readAllLines(new File(path).toPath(), StandardCharsets.UTF_8)) {
            values.add(JSON.parseObject(line).getString(key));
        }
        return values;
    }
}
