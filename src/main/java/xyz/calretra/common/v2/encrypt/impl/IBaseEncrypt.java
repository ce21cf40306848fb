package xyz.calretra.common.v2.encrypt.impl;

/**
 * One reversible step of the encryption chain.
 */
public interface IBaseEncrypt {
    byte[] encode(byte[] content);

    byte[] decode(byte[] content);
}
