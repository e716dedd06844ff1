/*
 * Bitmask helpers for combining, removing and testing int flags. A null varargs array returns the
 * input unchanged.
 */
package com.lb.library;

public class FlagUtil {
    public static int clearFlags(int flags, int... flagsToClear) {
        if (flagsToClear == null) {
            return flags;
        }
        int result = flags;
        for (int flag : flagsToClear) {
            flag = ~flag;
            // Each flag's bits are cleared by ANDing with its complement. Clearing 0b0100 from
            // 0b0110 gives 0b0010.
            result &= flag;
        }
        return result;
    }

    public static boolean hasFlag(int all, int flag) {
        // True only when every bit of flag is set in all. hasFlag(0b0110, 0b0101) is false, and a
        // flag of 0 always gives true.
        return (all & flag) == flag;
    }

    /**
     * 添加多个标志位数据。
     * 
     * @param initial
     *            初始标志位数据。
     * @param newFlags
     *            待添加的标志位数据。
     */
    public static int addFlags(final int initial, int... newFlags) {
        if (newFlags == null) {
            return initial;
        }
        int result = initial;
        for (int flag : newFlags) {
            // Both branches give the bitwise OR, since 0 | flag equals flag.
            if (result == 0) {
                result = flag;
            } else {
                result = result | flag;
            }
        }
        return result;
    }
}
