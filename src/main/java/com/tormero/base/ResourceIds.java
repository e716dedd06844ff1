/*
 * Compile-time integer resource IDs and styleable attribute arrays, grouped by use, for the dialog
 * and activity code. The dialog layout, its coordinator, sheet and outside-touch views are looked
 * up through these values.
 */
package com.tormero.base;

public final class ResourceIds {

    public static final class DialogIds {

        public static final int coordinatorId = 2131296688;
        public static final int bottomSheetId = 2131296740;
        public static final int touchOutsideId = 2131297850;
    }

    public static final class LayoutIds {
        public static final int dialogRootId = 2131492966;
    }

    /**
     * Each alias below is assigned from one of the four numbered constants. Changing firstId
     * through fourthId therefore changes the matching alias as well.
     */
    public static final class MiscIds {
        public static final int firstId = 2131820832;
        public static final int secondId = 2131820839;
        public static final int thirdId = 2131820840;
        public static final int fourthId = 2131820886;

        public static final int popupAnimationStyle = firstId;
        public static final int bottomDialogAnimation = secondId;
        public static final int centerDialogAnimation = thirdId;
        public static final int transparentDialogTheme = fourthId;
    }

    /** Attribute sets of the camera views; each view reads them by index. */
    public static final class Styleable {
        /**
         * Each field holds the same array reference as the R.styleable field it names, not a copy.
         * Index positions follow that array's layout.
         */
        public static final int[] floatingTakenButtonAttrs = com.tormero.beautycam.R.styleable.FloatingTakenButton;
        public static final int[] DownloadProgressView = com.tormero.beautycam.R.styleable.DownloadProgressView;
        public static final int[] preferenceItemViewAttrs = com.tormero.beautycam.R.styleable.PreferenceItemView;
        public static final int[] BeautySeekBar = com.tormero.beautycam.R.styleable.BeautySeekBar;
        public static final int[] attrIds023 = com.tormero.beautycam.R.styleable.AppWallSettingCountView;
        public static final int[] attrIds106 = com.tormero.beautycam.R.styleable.MainItemView;
        public static final int[] attrIds134 = com.tormero.beautycam.R.styleable.MyLinearLayoutCompat;
    }

}
