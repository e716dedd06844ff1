/*
 * Holds the frame catalogue: a list of type tabs and a list of frames, where each frame is either
 * file based or a plain colour. Frame is Parcelable so it can travel in an Intent or Bundle, and
 * its Parcel constructor reads fields in exactly the order writeToParcel writes them. The
 * download, save and unzip paths are the only frame fields with setters. Equality ignores them, so
 * a frame keeps matching its catalogue copy after its paths are set.
 */
package com.tormero.photoeditor.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Objects;

/**
 * Frame list read from frame_art.json: the frame types (tabs) and all frames.
 */
public class FrameBean {
    /**
     * The getters hand out these lists themselves, not copies, so any change a caller makes shows
     * in this bean.
     */
    private List<Type> types;
    private List<Frame> frames;

    public List<Type> getTypes() {
        return types;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    public static class Type {
        private String type;

        public String getType() {
            return type;
        }
    }

    /**
     * A frame: its type, the frame file (a size number for a bundled frame, a zip path for a
     * downloaded one), preview and paths; a plain colour frame has only a colour.
     */
    public static class Frame implements Parcelable {
        private String type;
        private String frame;
        private String preview;
        private int color;
        private String downloadPath;
        private String savePath;
        private String unzipPath;

        /**
         * Builds a colour-only frame: type, frame, preview and all paths stay null. Because frame
         * is null on both sides, equality between two such frames rests on the colour alone.
         */
        public Frame(int color) {
            this.color = color;
        }

        /**
         * Reads fields in the same order writeToParcel writes them. Adding or moving a field means
         * changing both methods together, or every later field reads back the wrong value.
         */
        protected Frame(Parcel in) {
            type = in.readString();
            frame = in.readString();
            preview = in.readString();
            color = in.readInt();
            downloadPath = in.readString();
            savePath = in.readString();
            unzipPath = in.readString();
        }

        public static final Creator<Frame> CREATOR = new Creator<Frame>() {
            @Override
            public Frame createFromParcel(Parcel in) {
                return new Frame(in);
            }

            @Override
            public Frame[] newArray(int size) {
                return new Frame[size];
            }
        };

        public String getType() {
            return type;
        }

        public String getFrame() {
            return frame;
        }

        public String getPreview() {
            return preview;
        }

        public int getColor() {
            return color;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public String getUnzipPath() {
            return unzipPath;
        }

        public void setUnzipPath(String unzipPath) {
            this.unzipPath = unzipPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            Frame that = (Frame) o;
            // Identity is the frame file plus the colour; type, preview and the three paths are
            // ignored. Two colour frames with the same colour and a null frame are therefore
            // equal.
            return color == that.color && Objects.equals(frame, that.frame);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, which keeps frames usable as HashSet entries or
            // HashMap keys.
            return Objects.hash(frame, color);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(type);
            dest.writeString(frame);
            dest.writeString(preview);
            dest.writeInt(color);
            dest.writeString(downloadPath);
            dest.writeString(savePath);
            dest.writeString(unzipPath);
        }
    }
}
