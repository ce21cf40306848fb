package biz.dalrilor.adn.ads;

import java.util.List;

import org.json.JSONObject;

import xyz.calretra.common.v2.model.annotation.JsonParseNode;

/** What an ad shows and where it leads. */
public class CreativeInfo extends JsonModel {
    @JsonParseNode(key = "title")
    private String title;

    @JsonParseNode(key = "desc")
    private String desc;

    @JsonParseNode(key = "icon")
    private String iconUrl;

    @JsonParseNode(key = "image")
    private String imageUrl;

    @JsonParseNode(key = "images")
    private List<String> images;

    @JsonParseNode(key = "video")
    private String videoUrl;

    @JsonParseNode(key = "cta")
    private String actionText;

    @JsonParseNode(key = "logo")
    private String logoUrl;

    @JsonParseNode(key = "logoText")
    private String logoText;

    @JsonParseNode(key = "landingUrl")
    private String landingUrl;

    @JsonParseNode(key = "deeplink")
    private String deeplink;

    @JsonParseNode(key = "packageName")
    private String packageName;

    @JsonParseNode(key = "pattern")
    private int pattern;

    public CreativeInfo() {
    }

    public CreativeInfo(JSONObject json) {
        super(json);
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<String> getImages() {
        return images;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getActionText() {
        return actionText;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLogoText() {
        return logoText;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPattern() {
        return pattern;
    }
}
