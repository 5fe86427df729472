/*
 * Holds three fixed recording profiles and a static index that selects one of them;
 * getCurrentProfile reads PROFILES at that index. Profile compares by value, so a profile built
 * with the same four numbers equals one of the constants.
 */
package com.dralatec.bf8.video;

/**
 * Recording quality profiles of the quick camera. Sizes are landscape (width is the long side),
 * as the camera delivers them. The current profile is the entry at the current index of PROFILES;
 * index 0, the default, is 540P.
 */
public class VideoQuality {

    /** Frame size of a profile. */
    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** Frame size, bitrate (bits per second) and frame rate of one recording quality. */
    public static class Profile {
        public final Size size;
        public final int bitrate;
        public final int fps;

        public Profile(int width, int height, int bitrate, int fps) {
            this.size = new Size(width, height);
            this.bitrate = bitrate;
            this.fps = fps;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Profile)) {
                return false;
            }
            Profile p = (Profile) o;
            return size.width == p.size.width && size.height == p.size.height
                    && bitrate == p.bitrate && fps == p.fps;
        }

        @Override
        public int hashCode() {
            // Built from the same four fields that equals compares, so equal profiles always give
            // equal hashes.
            return ((size.width * 31 + size.height) * 31 + bitrate) * 31 + fps;
        }

        @Override
        public String toString() {
            return "Profile{" + size.width + "x" + size.height + ", bitrate=" + bitrate + ", fps=" + fps + "}";
        }
    }

    /**
     * Bitrates are written as a count times 1024; for example 1200 * 1024 gives 1,228,800 bits per
     * second for this profile.
     */
    public static final Profile PROFILE_480P_ALT = new Profile(854, 480, 1200 * 1024, 30);
    public static final Profile PROFILE_540P = new Profile(960, 540, 1536 * 1024, 30);
    public static final Profile PROFILE_720P = new Profile(1280, 720, 2048 * 1024, 30);

    /**
     * The array order gives each index its meaning: 0 is 540P, 1 is 720P and 2 is the 854x480
     * profile. Reordering the array changes which profile each index selects.
     */
    private static final Profile[] PROFILES = {PROFILE_540P, PROFILE_720P, PROFILE_480P_ALT};

    /**
     * Index into PROFILES, shared by the whole process; it starts at 0, the 540P entry.
     */
    private static int currentIndex = 0;

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static Profile getCurrentProfile() {
        // The index must stay within 0..2, the bounds of PROFILES, or this throws
        // ArrayIndexOutOfBoundsException.
        return PROFILES[currentIndex];
    }
}
