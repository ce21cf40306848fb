package xyz.calretra.common.v2.tool.str;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.IJsonMappingModel;

/** String helpers. */
public final class StringUtil {
    private StringUtil() {
    }

    /** With useHttps, an http:// url is switched to https://; other urls stay. */
    public static String checkUseHttpsUrl(String url, boolean useHttps) {
        if (useHttps && url != null && url.startsWith("http://")) {
            return "https://" + url.substring("http://".length());
        }
        return url;
    }

    /** The number in the text, or 0 when it is empty or not a number. */
    public static double parseDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Each model as a JSON string; null entries are skipped. */
    public static Set<String> jsonMappingListToStringSet(List<? extends IJsonMappingModel> models) {
        Set<String> result = new HashSet<>();
        if (models != null) {
            for (IJsonMappingModel model : models) {
                JSONObject json = model == null ? null : model.toJson();
                if (json != null) {
                    result.add(json.toString());
                }
            }
        }
        return result;
    }
}
