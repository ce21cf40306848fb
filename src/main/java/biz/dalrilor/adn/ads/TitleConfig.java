package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** The title of an element and its style. */
public class TitleConfig extends JsonModel {
    @JsonParseNode(key = "title")
    private String title;

    @JsonParseNode(key = "style")
    private TextStyle style;

    public TitleConfig() {
    }

    public TitleConfig(JSONObject json) {
        super(json);
    }

    public String getTitle() {
        return title;
    }

    public TextStyle getStyle() {
        return style;
    }
}
