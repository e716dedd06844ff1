/*
 * A Glide signature key made from one long value; equals, hashCode and the digest all depend only
 * on that value.
 */
package com.tormero.photoeditor.model.glide;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * 以long型值作为签名
 */
public class LongSignature implements com.bumptech.glide.load.Key {

    private final long timestamp;

    public LongSignature(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The long fills the first eight bytes in big-endian order, and the other four bytes stay
        // zero.
        messageDigest.update(ByteBuffer.allocate(12).putLong(timestamp).array());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LongSignature that = (LongSignature) o;

        return timestamp == that.timestamp;
    }

    @Override
    public int hashCode() {
        return (int) (timestamp ^ (timestamp >>> 32));
    }
}
