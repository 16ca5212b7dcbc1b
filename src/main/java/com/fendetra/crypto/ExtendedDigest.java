package com.fendetra.crypto;

/**
 * Adds the block size the compression function works on, which callers such as HMAC need alongside
 * the output size; it differs from getDigestSize in general.
 */
public interface ExtendedDigest extends Digest
{
    /**
     * Return the size in bytes of the internal buffer the digest applies it's compression function to.
     *
     * @return byte length of the digests internal buffer.
     */
    public int getByteLength();
}
