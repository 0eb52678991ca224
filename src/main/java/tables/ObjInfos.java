/*
 * Exports obj_infos as the project-filtered rows plus a second set for objects of type Pe. The Pe
 * set takes two queries: the objects table gives the Pe object ids within the configured projects,
 * then obj_infos is queried by those ids with project_id sent as null. Both sets go into one file.
 */
package tables;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import utils.CommonUtil;
import utils.ConfigUtil;
import utils.DpUtil;
import utils.QueryType;

public class ObjInfos {

    private static final String tableName = "obj_infos";

    public static void fetch() {
        //obj_infos数据
        JSONArray data = DpUtil.query(ConfigUtil.getDataBase(), tableName, QueryType.combine_select, ConfigUtil.getCriterias());
        JSONArray assetInfo = getAssetInfo();
        // The two result sets are concatenated as they come; no row is removed as a duplicate.
        data.addAll(assetInfo);
        CommonUtil.exportData(tableName, data);
    }

    /**
     * 特殊处理
     * 类型为 Pe 的对象的 obj_infos
     */
    public static JSONArray getAssetInfo() {
        // getCriterias returns a new object, so adding obj_type to each entry here changes no
        // other caller's criteria.
        JSONObject queryJson = ConfigUtil.getCriterias();
        JSONArray criterias = queryJson.getJSONArray("Criterias");
        for (int i = 0; i < criterias.size(); i++) {
            criterias.getJSONObject(i).put("obj_type", "Pe");
        }
        JSONArray objects = DpUtil.query(ConfigUtil.getDataBase(), "objects", QueryType.combine_select, queryJson);

        JSONArray ids = new JSONArray();
        for (int i = 0; i < objects.size(); i++) {
            ids.add(objects.getJSONObject(i).getString("obj_id"));
        }


        // With no Pe objects found, the second query is not sent and an empty array is returned.
        if (ids.size() == 0) {
            return new JSONArray();
        }

        queryJson = new JSONObject();
        JSONObject criteria = new JSONObject();
        // The null value is still sent in the body because DpUtil serializes with
        // WriteMapNullValue.
        criteria.put("project_id", null);
        criteria.put("obj_type", "Pe");
        criteria.put("obj_id", new JSONObject());
        criteria.getJSONObject("obj_id").put("in", ids);
        queryJson.put("Criteria", criteria);

        System.out.println("资产数量" + ids.size());

        // Unlike the other queries, this one uses select with a single Criteria object rather than
        // combine_select with a Criterias list.
        return DpUtil.query(ConfigUtil.getDataBase(), tableName, QueryType.select, queryJson);
    }
}
