/*
 * Exports a fixed list of eight tables, each queried with the configured project criteria and
 * written to its own file.
 */
package tables;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.List;

import utils.CommonUtil;
import utils.ConfigUtil;
import utils.DpUtil;
import utils.QueryType;

public class NormalTable {

    /**
     * 通用处理
     *
     * @return tables
     */
    private static List<String> getTableList() {
        return Arrays.asList("projects", "objects", "graph_instance", "graph_type_def", "rel_btw_graph_period", "rel_btw_objs", "rel_infos", "rel_type_def");
    }

    public static void fetch() {
        List<String> tables = getTableList();
        for (String tableName : tables) {
            // getCriterias builds a new object on each pass, so no table's query shares a criteria
            // object with another.
            JSONArray data = DpUtil.query(ConfigUtil.getDataBase(), tableName, QueryType.combine_select, ConfigUtil.getCriterias());
            CommonUtil.exportData(tableName, data);
        }
    }
}
