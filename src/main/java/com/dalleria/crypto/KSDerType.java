package com.dalleria.crypto;

/**
 * Result of a DER decode: for constructed types (SEQUENCE, SET, context-specific)
 * ret is the header length, for primitive types ret is the whole TLV length.
 */
public final class KSDerType
{
    public int ret;
    public int len;
    public byte[] dest;
    public int num;
    public int spec;
}
