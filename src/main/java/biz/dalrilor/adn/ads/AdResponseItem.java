package biz.dalrilor.adn.ads;

/** One bid kept in the response cache, as JSON text, with the time it stops being usable. */
public class AdResponseItem {
    private final String content;
    private final long expireTime;

    public AdResponseItem(String content, long expireTime) {
        this.content = content;
        this.expireTime = expireTime;
    }

    public String getContent() {
        return content;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
