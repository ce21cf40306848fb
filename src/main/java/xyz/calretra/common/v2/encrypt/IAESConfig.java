package xyz.calretra.common.v2.encrypt;

/**
 * The key and initialisation vector of the chain's AES step, 16 bytes each (UTF-8).
 */
public interface IAESConfig {
    String getAesKey();

    String getAesIv();
}
