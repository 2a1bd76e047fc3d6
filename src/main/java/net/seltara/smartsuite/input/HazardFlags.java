package net.seltara.smartsuite.input;

import java.util.List;

import net.seltara.smartsuite.rating.AppMode;

public class HazardFlags {
    private final long flags;

    /**
     * indexes must not be null. Index 47 sets bit 1 and indexes 49 to 53 set bits 2 to 32, each at
     * most once, so duplicates change nothing. For example, [47, 50, 50] gives flags 5.
     */
    public HazardFlags(List<Integer> indexes) {
        // each known index present in the list sets one flag bit
        long f = 0;
        f += indexes.contains(47) ? 1 : 0;
        f += indexes.contains(49) ? 2 : 0;
        f += indexes.contains(50) ? 4 : 0;
        f += indexes.contains(51) ? 8 : 0;
        f += indexes.contains(52) ? 16 : 0;
        f += indexes.contains(53) ? 32 : 0;
        this.flags = f;
    }

    /**
     * Stores the value as given, including bits above 32 that no getter here reads.
     */
    public HazardFlags(long flags) {
        this.flags = flags;
    }

    public boolean hasBit1() {
        return (flags & 1) != 0;
    }

    public boolean hasBit2() {
        return (flags & 2) != 0;
    }

    public boolean hasBit4() {
        return (flags & 4) != 0;
    }

    public boolean hasBit8() {
        return (flags & 8) != 0;
    }

    public boolean hasBit16() {
        return (flags & 16) != 0;
    }

    public boolean hasBit32() {
        return (flags & 32) != 0;
    }

    public long getFlags() {
        return flags;
    }

    /**
     * A value with the sign bit set is negative, so it counts as having no flag.
     */
    public boolean hasAnyFlag() {
        return flags > 0;
    }

    /**
     * Bit 1 is not tied to any mode, and modes not listed give false.
     */
    public boolean hasFlagFor(AppMode mode) {
        boolean result;
        switch (mode) {
            case Cobra:
                result = hasBit2();
                break;
            case ER:
                result = hasBit4();
                break;
            case INI:
                result = hasBit8();
                break;
            case SDS:
                result = hasBit16();
                break;
            case V:
                result = hasBit32();
                break;
            default:
                result = false;
        }
        return result;
    }
}
