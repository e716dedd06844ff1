/*
 * Holds one mirror layout read from XML: a type code, a name, several numeric settings and two
 * asset path strings. Equality and hashing depend only on thumbPath, so two layouts with the same
 * thumbnail path count as the same entry in sets and maps.
 */
package com.tormero.photoeditor.view.mirror.model;

public class MirrorLayout {
    /**
     * Decides which list the loader puts this layout in: 0 for 2D, 1 for 3D.
     */
    private int type;
    private String name;
    private int number;
    private int orientation;
    private float rotate;
    private int one;
    private int two;
    private int three;
    private int four;
    private String thumbPath;
    private String overPath;

    public int getType() {
        return type;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setOverPath(String overPath) {
        this.overPath = overPath;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOne(int one) {
        this.one = one;
    }

    public float getRotate() {
        return rotate;
    }

    public void setTwo(int two) {
        this.two = two;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        MirrorLayout that = (MirrorLayout) other;
        // Only thumbPath is compared; the other fields are ignored. This object's thumbPath must
        // be non-null, or equals throws.
        return thumbPath.equals(that.thumbPath);
    }

    public int getOne() {
        return one;
    }

    public void setThree(int three) {
        this.three = three;
    }

    public int getTwo() {
        return two;
    }

    public void setFour(int four) {
        this.four = four;
    }

    @Override
    public int hashCode() {
        // Hashes thumbPath alone, which keeps hashCode consistent with equals.
        return thumbPath.hashCode();
    }

    public int getThree() {
        return three;
    }

    public int getFour() {
        return four;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getOverPath() {
        return overPath;
    }
}
