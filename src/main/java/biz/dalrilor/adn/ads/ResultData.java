package biz.dalrilor.adn.ads;

/** A result a view hands to its host: a code and a message. */
public class ResultData {
    public final int code;
    public final String message;

    public ResultData(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
