/*
 * Posts a query body to the data platform's DAO endpoint for one table and query type, and returns
 * the Content array of the JSON reply.
 */
package utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class DpUtil {

    /**
     * Read once, when the class is first used; URLs take the form
     * baseUrl/dao/database/table/queryType.
     */
    private static final String baseUrl = ConfigUtil.getProperty("dataPlatform.baseUrl");

    private static String getUrl(String database, String table, QueryType queryType) {
        return baseUrl + "/dao/" + database + "/" + table + "/" + queryType.name();
    }

    public static JSONArray query(String database, String table, QueryType queryType, JSONObject criteria) {
        String url = getUrl(database, table, queryType);
        // WriteMapNullValue keeps null-valued keys in the body, so the null project_id set in
        // ObjInfos is sent rather than dropped.
        String resp = HttpUtil.postJson(url, null, JSONObject.toJSONString(criteria, SerializerFeature.WriteMapNullValue));
        JSONObject json = JSONObject.parseObject(resp);
        return json.getJSONArray("Content");
    }
}
