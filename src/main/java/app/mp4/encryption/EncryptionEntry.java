/*
 * Holds one sample's encryption data: an IV and an optional array of pairs, each holding a clear
 * value and an encrypted value. computeSize gives the serialized byte count from these two fields.
 * equals, hashCode and toString compare and print the fields by content. createPair builds each
 * pair as one of twelve inner classes, picking the narrowest field types that fit the given
 * values. All twelve share equality, hashing and printing through AbstractPair. The pair classes
 * are inner, not static, so a pair can only be made through an EncryptionEntry instance.
 */
package app.mp4.encryption;

import com.coremedia.iso.Hex;

import java.util.Arrays;

public class EncryptionEntry {


    /**
     * Initialization vector; it starts empty and computeSize counts it byte for byte.
     */
    public byte[] iv;
    /**
     * Null means no pair section at all. Null and an empty array both add nothing to computeSize,
     * yet equals tells them apart.
     */
    public Pair[] pairs;

    /**
     * A new entry has an empty IV and no pairs, so computeSize returns 0.
     */
    public EncryptionEntry() {
        this.iv = new byte[0];
        this.pairs = null;
    }

    /**
     * The size is the IV length plus, only when at least one pair exists, a 2-byte count and 6
     * bytes per pair, whichever pair class holds the values. Example: an 8-byte IV with 3 pairs
     * gives 8 + 2 + 3 * 6 = 28; the same IV with no pairs gives 8.
     */
    public int computeSize() {
        int bytes = iv.length;
        if ((pairs != null) && pairs.length > 0) {
            bytes += 2;
            bytes += pairs.length * 6;
        }
        return bytes;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || EncryptionEntry.class != o.getClass()) return false;

        EncryptionEntry entry = (EncryptionEntry) o;

        // IVs are compared byte by byte.
        if (!Arrays.equals(iv, entry.iv)) return false;
        // Arrays.equals compares the pairs element by element through AbstractPair.equals. Two
        // null arrays match, but null and an empty array do not.
        if (pairs != null ? !Arrays.equals(pairs, entry.pairs) : entry.pairs != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the content hashes of the IV and the pairs with a factor of 31, treating null
        // as 0, so equal entries hash alike.
        int result = iv != null ? Arrays.hashCode(iv) : 0;
        result = 31 * result + (pairs != null ? Arrays.hashCode(pairs) : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Entry");
        // Prints the IV as hex and the pairs through AbstractPair.toString, e.g. pairs=[P(4|100)];
        // null pairs print as null.
        sb.append("{iv=").append(Hex.encodeHex(iv));
        sb.append(", pairs=").append(Arrays.toString(pairs));
        sb.append('}');
        return sb.toString();
    }


    /**
     * Picks the pair class by range: clear up to 127 gets a byte field, up to 32767 a short, and
     * above that an int. Encrypted goes through the same steps, with long as the last one.
     * Example: clear 100 and encrypted 40000 give a ByteIntPair, since 40000 exceeds
     * Short.MAX_VALUE but not Integer.MAX_VALUE. For values from 0 upward, each branch narrows
     * only values inside the chosen field's range, so the getters return the numbers given.
     */
    public Pair createPair(int clear, long encrypted) {
        if (clear <= Byte.MAX_VALUE) {
            if (encrypted <= Byte.MAX_VALUE) {
                return new ByteBytePair(clear, encrypted);
            } else if (encrypted <= Short.MAX_VALUE) {
                return new ByteShortPair(clear, encrypted);
            } else if (encrypted <= Integer.MAX_VALUE) {
                return new ByteIntPair(clear, encrypted);
            } else {
                return new ByteLongPair(clear, encrypted);
            }
        } else if (clear <= Short.MAX_VALUE) {
            if (encrypted <= Byte.MAX_VALUE) {
                return new ShortBytePair(clear, encrypted);
            } else if (encrypted <= Short.MAX_VALUE) {
                return new ShortShortPair(clear, encrypted);
            } else if (encrypted <= Integer.MAX_VALUE) {
                return new ShortIntPair(clear, encrypted);
            } else {
                return new ShortLongPair(clear, encrypted);
            }
        } else {
            if (encrypted <= Byte.MAX_VALUE) {
                return new IntBytePair(clear, encrypted);
            } else if (encrypted <= Short.MAX_VALUE) {
                return new IntShortPair(clear, encrypted);
            } else if (encrypted <= Integer.MAX_VALUE) {
                return new IntIntPair(clear, encrypted);
            } else {
                return new IntLongPair(clear, encrypted);
            }
        }
    }

    /**
     * Read-only view of one pair, widened to int and long whatever field types back it.
     */
    public static interface Pair {
        int clear();

        long encrypted();
    }


    /**
     * Shared behaviour for every pair class. equals requires the same concrete class, so a
     * ByteBytePair and a ShortShortPair holding the same numbers are not equal. hashCode folds the
     * two 32-bit halves of encrypted together and adds 31 times clear.
     */
    private abstract class AbstractPair implements Pair {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Pair pair = (Pair) o;

            return clear() == pair.clear() && encrypted() == pair.encrypted();
        }

        @Override
        public int hashCode() {
            return 31 * clear() + (int) (encrypted() ^ (encrypted() >>> 32));
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            // Prints the pair as P(clear|encrypted), e.g. P(4|100).
            sb.append("P(").append(clear()).append("|").append(encrypted()).append(")");
            return sb.toString();
        }
    }

    /**
     * The twelve classes below differ only in the Java types of their two fields: each constructor
     * casts to those types and each getter widens back.
     */
    private class ByteBytePair extends AbstractPair {
        private byte clear;
        private byte encrypted;

        public ByteBytePair(int clear, long encrypted) {
            this.clear = (byte) clear;
            this.encrypted = (byte) encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    private class ByteShortPair extends AbstractPair {
        private byte clear;
        private short encrypted;

        public ByteShortPair(int clear, long encrypted) {
            this.clear = (byte) clear;
            this.encrypted = (short) encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    private class ByteIntPair extends AbstractPair {
        private byte clear;
        private int encrypted;

        public ByteIntPair(int clear, long encrypted) {
            this.clear = (byte) clear;
            this.encrypted = (int) encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    /**
     * Keeps encrypted as a full long; createPair uses it when encrypted exceeds Integer.MAX_VALUE.
     */
    private class ByteLongPair extends AbstractPair {
        private byte clear;
        private long encrypted;

        public ByteLongPair(int clear, long encrypted) {
            this.clear = (byte) clear;
            this.encrypted = encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    private class ShortBytePair extends AbstractPair {
        private short clear;
        private byte encrypted;

        public ShortBytePair(int clear, long encrypted) {
            this.clear = (short) clear;
            this.encrypted = (byte) encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    private class ShortShortPair extends AbstractPair {
        private short clear;
        private short encrypted;

        public ShortShortPair(int clear, long encrypted) {
            this.clear = (short) clear;
            this.encrypted = (short) encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    private class ShortIntPair extends AbstractPair {
        private short clear;
        private int encrypted;

        public ShortIntPair(int clear, long encrypted) {
            this.clear = (short) clear;
            this.encrypted = (int) encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    private class ShortLongPair extends AbstractPair {


        private short clear;
        private long encrypted;

        public ShortLongPair(int clear, long encrypted) {
            this.clear = (short) clear;
            this.encrypted = encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    /**
     * The Int variants store clear without narrowing; createPair uses them when clear exceeds
     * 32767.
     */
    private class IntBytePair extends AbstractPair {
        private int clear;
        private byte encrypted;

        public IntBytePair(int clear, long encrypted) {
            this.clear = clear;
            this.encrypted = (byte) encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    private class IntShortPair extends AbstractPair {
        private int clear;
        private short encrypted;

        public IntShortPair(int clear, long encrypted) {
            this.clear = clear;
            this.encrypted = (short) encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    private class IntIntPair extends AbstractPair {
        private int clear;
        private int encrypted;

        public IntIntPair(int clear, long encrypted) {
            this.clear = clear;
            this.encrypted = (int) encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }

    private class IntLongPair extends AbstractPair {
        private int clear;
        private long encrypted;

        public IntLongPair(int clear, long encrypted) {
            this.clear = clear;
            this.encrypted = encrypted;
        }

        @Override
        public int clear() {
            return clear;
        }

        @Override
        public long encrypted() {
            return encrypted;
        }
    }
}
