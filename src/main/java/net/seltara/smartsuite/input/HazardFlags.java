/*
 * Packs a user's privilege ids into a long bitmask, or wraps a stored mask, and answers queries
 * about single bits. hasFlagFor picks the bit for an AppMode, so a mask built from a privilege
 * list can be saved through getFlags and rebuilt with the long constructor.
 */
package net.seltara.smartsuite.input;

import java.util.List;

import net.seltara.smartsuite.rating.AppMode;

public class HazardFlags {
    private final long flags;

    /**
     * privileges must not be null. Privilege 47 sets bit 1 and privileges 49 to 53 set bits 2 to
     * 32, each at most once, so duplicates change nothing. For example, [47, 50, 50] gives flags 5.
     */
    public HazardFlags(List<Integer> privileges) {
        // each known privilege present in the list sets one flag bit
        long f = 0;
        f += privileges.contains(47) ? 1 : 0;
        f += privileges.contains(49) ? 2 : 0;
        f += privileges.contains(50) ? 4 : 0;
        f += privileges.contains(51) ? 8 : 0;
        f += privileges.contains(52) ? 16 : 0;
        f += privileges.contains(53) ? 32 : 0;
        this.flags = f;
    }

    /**
     * Stores the value unchecked, so bits above 32 are kept, but no accessor reads them.
     */
    public HazardFlags(long flags) {
        this.flags = flags;
    }

    public boolean hasBit1() {
        return (flags & 1) != 0;
    }

    public boolean allowsCobra() {
        return (flags & 2) != 0;
    }

    public boolean allowsER() {
        return (flags & 4) != 0;
    }

    public boolean allowsINI() {
        return (flags & 8) != 0;
    }

    public boolean allowsSDS() {
        return (flags & 16) != 0;
    }

    public boolean allowsV() {
        return (flags & 32) != 0;
    }

    public long getFlags() {
        return flags;
    }

    /**
     * The comparison is signed, so a mask with the top bit set is negative and returns false here.
     */
    public boolean hasAnyFlag() {
        return flags > 0;
    }

    /**
     * Value 1 (hasBit1) has no mode. A mode outside the five cases gives false, and a null mode
     * throws NullPointerException.
     */
    public boolean hasFlagFor(AppMode mode) {
        boolean result;
        switch (mode) {
            case Cobra:
                result = allowsCobra();
                break;
            case ER:
                result = allowsER();
                break;
            case INI:
                result = allowsINI();
                break;
            case SDS:
                result = allowsSDS();
                break;
            case V:
                result = allowsV();
                break;
            default:
                result = false;
        }
        return result;
    }
}
