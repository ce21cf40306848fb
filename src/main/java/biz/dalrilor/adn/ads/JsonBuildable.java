package biz.dalrilor.adn.ads;

/** A request that writes its body as JSON. */
public interface JsonBuildable {
    String buildRequestJson();
}
