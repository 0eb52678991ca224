/*
 * Checks that CommonUtil.exportData writes each object of a JSON array as one UTF-8 line and that
 * an empty array leaves an earlier file untouched.
 */
package utils;

import com.alibaba.fastjson.JSONArray;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class CommonUtilTest {

    @Test
    public void exportWritesOneObjectALineAndAnEmptyArrayLeavesTheFile() throws Exception {
        ConfigUtil.prop.setProperty("export.path", "target/common/export");
        // The backslash join must match the file name exportData builds, or readAllLines would
        // miss the file.
        Path file = Paths.get("target/common/export\\rows.json");
        // Removes a previous run's file so the first assertion sees only this write.
        Files.deleteIfExists(file);
        CommonUtil.exportData("rows", JSONArray.parseArray("[{\"a\":1},{\"b\":\"两\"}]"));
        assertEquals(asList("{\"a\":1}", "{\"b\":\"两\"}"), Files.readAllLines(file, StandardCharsets.UTF_8));
        // An empty array must not truncate or rewrite the file, so the two lines from the first
        // call remain.
        CommonUtil.exportData("rows", new JSONArray());
        assertEquals(asList("{\"a\":1}", "{\"b\":\"两\"}"), Files.readAllLines(file, StandardCharsets.UTF_8));
    }
}
