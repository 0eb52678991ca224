/*
 * Writes rows to the file export.path\table.json, one JSON object per line, then prints that the
 * table is finished.
 */
package utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CommonUtil {
    public static void exportData(String tableName, JSONArray data) {
        String exportPath = ConfigUtil.getProperty("export.path") + "\\" + tableName + ".json";
        StringBuffer sb = new StringBuffer();
        // An empty result writes no file and prints nothing, leaving any existing file for that
        // table untouched.
        if (data.size() == 0) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            JSONObject obj = data.getJSONObject(i);
            sb.append(obj).append("\n");
        }
        FileUtil.writeFile(exportPath, sb.toString());
        System.out.println(tableName + " finish");
    }
}
