/*
 * Exports three related tables in two stages. The follower table is queried first with the
 * configured project criteria, and its scheme_id values then become one criterion each for the
 * scheme and scheme detail queries. Each result goes to a JSON-lines file named after its table,
 * so the follower file is written before the other two.
 */
package tables;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import utils.CommonUtil;
import utils.ConfigUtil;
import utils.DpUtil;
import utils.QueryType;

public class InfoCode {

    private static final String table_scheme = "infocode_scheme";
    private static final String table_scheme_follower = "infocode_scheme_follower";
    private static final String table_scheme_detail = "infocode_scheme_detail";

    public static void fetch() {
        List<String> schemeIdList = getSchemeId();
        // With no follower rows there are no scheme ids, so the scheme and detail queries are
        // skipped and neither file is written.
        if (schemeIdList.size() == 0) {
            return;
        }
        JSONArray criterias = new JSONArray();
        // Each id becomes its own criterion: ids A and B give Criterias
        // [{scheme_id:A},{scheme_id:B}]. Repeated ids are kept as repeated criteria.
        for (String schemeId : schemeIdList) {
            JSONObject node = new JSONObject();
            node.put("scheme_id", schemeId);
            criterias.add(node);
        }
        JSONObject queryJson = new JSONObject();
        queryJson.put("Criterias", criterias);
        //infocode_scheme数据
        JSONArray data = DpUtil.query(ConfigUtil.getDataBase(), table_scheme, QueryType.combine_select, queryJson);
        CommonUtil.exportData(table_scheme, data);
        //infocode_scheme_detail数据
        data = DpUtil.query(ConfigUtil.getDataBase(), table_scheme_detail, QueryType.combine_select, queryJson);
        CommonUtil.exportData(table_scheme_detail, data);
    }

    /**
     * Collects the scheme_id of each follower row in reply order, keeping duplicates, and exports
     * the follower rows as it goes.
     */
    private static List<String> getSchemeId() {
        List<String> result = new ArrayList<>();
        //infocode_scheme_follower数据
        JSONArray data = DpUtil.query(ConfigUtil.getDataBase(), table_scheme_follower, QueryType.combine_select, ConfigUtil.getCriterias());
        for (int i = 0; i < data.size(); i++) {
            JSONObject obj = data.getJSONObject(i);
            String schemeId = obj.getString("scheme_id");
            result.add(schemeId);
        }
        CommonUtil.exportData(table_scheme_follower, data);
        return result;
    }
}
