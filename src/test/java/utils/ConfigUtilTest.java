/*
 * Checks how ConfigUtil splits the projects property and builds the combine criteria.
 */
package utils;

import com.alibaba.fastjson.JSONObject;
import org.junit.Test;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class ConfigUtilTest {

    @Test
    public void projectsSplitOnCommasWithoutTrimmingIntoFreshCriteria() {
        ConfigUtil.prop.setProperty("projects", "p1, p2");
        // The leading space stays on " p2", so values are not trimmed.
        assertEquals(asList("p1", " p2"), ConfigUtil.getProjectList());
        JSONObject first = ConfigUtil.getCriterias();
        assertEquals("[{\"project_id\":\"p1\"},{\"project_id\":\" p2\"}]", first.getJSONArray("Criterias").toJSONString());
        // Changing the first result must not reach the next call, which shows getCriterias builds
        // new objects each time.
        first.getJSONArray("Criterias").getJSONObject(0).put("obj_type", "Pe");
        assertEquals(JSONObject.parseObject("{\"project_id\":\"p1\"}"),
            ConfigUtil.getCriterias().getJSONArray("Criterias").getJSONObject(0));
    }
}
