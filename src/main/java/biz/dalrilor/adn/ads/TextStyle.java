package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** How a text of an element is drawn. */
public class TextStyle extends JsonModel {
    @JsonParseNode(key = "text")
    private String text;

    @JsonParseNode(key = "textColor")
    private String textColor;

    @JsonParseNode(key = "fontSize")
    private int fontSize;

    public TextStyle() {
    }

    public TextStyle(JSONObject json) {
        super(json);
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getFontSize() {
        return fontSize;
    }
}
