/*
 * Parses the saved school configuration JSON and keeps only the title background colour from its
 * viewconfig object.
 */
package brameza.commerce.model;

import org.json.JSONException;
import org.json.JSONObject;

import brameza.commerce.utils.SpUtils;

/**
 * 学校配置（SpUtils 中的 school_config）
 */
public class SchoolProfileModel {
    public ViewConfig viewconfig = new ViewConfig();

    /**
     * Throws JSONException when the config is unset, because the empty string is not a JSON
     * object. It also throws when viewconfig or its colour key is missing.
     */
    public static SchoolProfileModel getSchoolConfig() throws JSONException {
        JSONObject json = new JSONObject(SpUtils.getString("school_config"));
        SchoolProfileModel model = new SchoolProfileModel();
        model.viewconfig.title_backgroundcolor = json.getJSONObject("viewconfig").getString("title_backgroundcolor");
        return model;
    }

    public static class ViewConfig {
        private String title_backgroundcolor;

        public String getTitle_backgroundcolor() {
            return title_backgroundcolor;
        }
    }
}
