/*
 * Holds settings loaded once from config.properties in the working directory, and builds from them
 * the project criteria that most exports send.
 */
package utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class ConfigUtil {
    static Properties prop = new Properties();

    static {
        // Reads config.properties from the working directory once. If loading fails, the class
        // fails to initialize.
        try (FileInputStream in = new FileInputStream(System.getProperty("user.dir") + "/config.properties")) {
            prop.load(in);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getProperty(String key) {
        return prop.getProperty(key);
    }

    public static String getDataBase() {
        return prop.getProperty("database");
    }

    /**
     * projects is split on commas without trimming, so "a, b" gives "a" and " b"; a missing key
     * makes split throw NullPointerException.
     */
    public static List<String> getProjectList() {
        String s = getProperty("projects");
        String[] sArr = s.split(",");
        return Arrays.asList(sArr);
    }

    /**
     * Each call builds new objects: projects=p1,p2 gives
     * {"Criterias":[{"project_id":"p1"},{"project_id":"p2"}]}.
     */
    public static JSONObject getCriterias() {
        List<String> projects = getProjectList();
        JSONObject result = new JSONObject();
        JSONArray criterias = new JSONArray();
        for (String id : projects) {
            JSONObject obj = new JSONObject();
            obj.put("project_id", id);
            criterias.add(obj);
        }
        result.put("Criterias", criterias);
        return result;
    }
}
