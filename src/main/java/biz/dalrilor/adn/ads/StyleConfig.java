/*
 * Holds the style settings for one ad element, read from a JSON object: colours, borders, font and
 * text layout, an image and asset, scrolling, voice and replay, blur flags, and nested title
 * styles. Each annotated field carries the JSON key it is filled from, and the getters hand those
 * values out unchanged except where a default or inversion is applied. Only `extra` is writable
 * after construction, so a caller can attach data the JSON did not carry.
 */
package biz.dalrilor.adn.ads;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

public class StyleConfig extends JsonModel {
    /**
     * The JSON object goes straight to the parent constructor, which handles the annotated fields
     * below; this class adds no parsing of its own.
     */
    public StyleConfig(JSONObject jsonObject) {
        super(jsonObject);
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public String getBorderRadius() {
        return borderRadius;
    }

    public String getBorderSize() {
        return borderSize;
    }

    public String getExtra() {
        return extra;
    }

    public String getControlType() {
        return controlType;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public TextStyle getInteractiveSubTitle() {
        return interactiveSubTitle;
    }

    public TextStyle getInteractiveTitle() {
        return interactiveTitle;
    }

    /**
     * A missing or non-positive count falls back to one line, so callers never lay out zero lines;
     * e.g. `lineCount` 0 or -2 returns 1, while 3 returns 3.
     */
    public int getLineCount() {
        if (lineCount > 0) {
            return lineCount;
        }
        return 1;
    }

    public int getReplay() {
        return replay;
    }

    public int getScrollInterval() {
        return scrollInterval;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getTitle() {
        return title;
    }

    public TitleConfig getTitleInfo() {
        return titleInfo;
    }

    /**
     * Inverts the stored flag: voice counts as off for any `voiceOn` of zero or below, so an
     * absent key (int default 0) means muted, and only a positive value turns voice on.
     */
    public boolean isVoiceOff() {
        return voiceOn <= 0;
    }

    public boolean isFgBlur() {
        return fgBlur;
    }

    public boolean isBlur() {
        return isBlur;
    }

    public String getAnimationType() {
        return animationType;
    }


    /**
     * @key controlType
     */
    @JsonParseNode(key = "controlType")
    private String controlType;

    /**
     * @key imageUrl
     */
    @JsonParseNode(key = "imageUrl")
    private String imageUrl;

    /**
     * @key bgColor
     */
    @JsonParseNode(key = "bgColor")
    private String bgColor;

    /**
     * @key textColor
     */
    @JsonParseNode(key = "textColor")
    private String textColor;

    @JsonParseNode(key = "borderSize")
    private String borderSize;

    @JsonParseNode(key = "borderColor")
    private String borderColor;

    @JsonParseNode(key = "borderRadius")
    private String borderRadius;

    /**
     * Stored as an int, unlike the border values, which stay as raw strings for the caller to
     * interpret.
     */
    @JsonParseNode(key = "fontSize")
    private int fontSize;

    @JsonParseNode(key = "title")
    private String title;

    @JsonParseNode(key = "assetId")
    private String assetId;

    @JsonParseNode(key = "scrollInterval")
    private int scrollInterval;

    @JsonParseNode(key = "fontWeight")
    private float fontWeight;

    @JsonParseNode(key = "textAlign")
    private String textAlign;

    @JsonParseNode(key = "lineHeight")
    private float lineHeight;

    /**
     * Read only through `getLineCount`, which replaces values below 1.
     */
    @JsonParseNode(key = "lineCount")
    private int lineCount;

    /**
     * Exposed only as the inverted `isVoiceOff`.
     */
    @JsonParseNode(key = "voiceOn")
    private int voiceOn;

    @JsonParseNode(key = "replay")
    private int replay;

    @JsonParseNode(key = "animationType")
    private String animationType;

    /**
     * Read by `isBlur`, separately from `fgBlur` below; the two flags are independent.
     */
    @JsonParseNode(key = "isBlur")
    private boolean isBlur;

    @JsonParseNode(key = "fgBlur")
    private boolean fgBlur;

    /**
     * Nested style objects may be null when their key is absent, so callers should check before
     * use.
     */
    @JsonParseNode(key = "interactiveTitle")
    private TextStyle interactiveTitle;

    @JsonParseNode(key = "interactiveSubTitle")
    private TextStyle interactiveSubTitle;

    @JsonParseNode(key = "titleInfo")
    private TitleConfig titleInfo;

    // Set after parsing, not read from the JSON
    public String extra;

}
