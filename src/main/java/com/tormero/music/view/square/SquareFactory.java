/*
 * Parses ratio strings and picks one of three sizers by flag. The square views call parseRatio and
 * create with their XML attribute values.
 */
package com.tormero.music.view.square;

import com.lb.library.StringUtils;

public class SquareFactory {

    public interface SquareMeasurer {
        int[] measure(int widthSpecSize, int heightSpecSize);
    }

    /**
     * "50%" yields 0.5 and "1.5" yields 1.5, while null yields 1; a result of 0 or below later
     * becomes 1 inside each sizer.
     */
    public static float parseRatio(String ratio) {
        if (ratio != null) {
            if (ratio.endsWith("%")) {
                String percent = ratio.substring(0, ratio.length() - 1);
                return StringUtils.parseFloat(percent, 0) / 100f;
            } else {
                return StringUtils.parseFloat(ratio, 1);
            }
        }
        return 1;
    }

    public static SquareMeasurer createDefault() {
        return create(0, 1);
    }

    public static SquareMeasurer create(int flag, float ratio) {
        SquareMeasurer measurer;
        // Flag 1 sizes from the height and flag 2 from the smaller side; any other value,
        // including the default 0, sizes from the width.
        if (flag == 1) {
            measurer = new HeightRatioSizer(ratio);
        } else if (flag == 2) {
            measurer = new MinSideSizer(ratio);
        } else {
            measurer = new WidthRatioSizer(ratio);
        }
        return measurer;
    }
}
