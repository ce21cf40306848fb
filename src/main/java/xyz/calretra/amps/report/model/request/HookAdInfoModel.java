package xyz.calretra.amps.report.model.request;

import java.util.List;

/**
 * What was read from a network's ad object: its title, description, price, creative URLs,
 * landing pages and deep links.
 */
public class HookAdInfoModel {
    private String title;
    private String desc;
    private int price;
    private List<String> materialUrl;
    private List<String> url;
    private List<String> deepLink;
    private String customData;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public List<String> getMaterialUrl() {
        return materialUrl;
    }

    public void setMaterialUrl(List<String> materialUrl) {
        this.materialUrl = materialUrl;
    }

    public List<String> getUrl() {
        return url;
    }

    public void setUrl(List<String> url) {
        this.url = url;
    }

    public List<String> getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(List<String> deepLink) {
        this.deepLink = deepLink;
    }

    public String getCustomData() {
        return customData;
    }
}
