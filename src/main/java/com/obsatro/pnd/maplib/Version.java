package com.obsatro.pnd.maplib;

import java.util.StringTokenizer;

public final class Version implements Comparable<Version> {
    /**
     * Returned for null, empty or separator-only input. It equals any parsed "0" or "0.0".
     */
    private static final Version NULL_VERSION = new Version(0, 0);

    private static final String SEPARATOR = ".";

    private final int mMajor;
    private final int mMinor;

    Version(int major, int minor) {
        assert major >= 0;
        assert minor >= 0;
        mMajor = major;
        mMinor = minor;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    /**
     * Parse a version string of the form {@code major[.minor]}.
     *
     * @param version
     *            The version string
     *
     * @return the parsed {@code Version} object
     *
     * @throws IllegalArgumentException
     *             thrown when string is malformed
     * @throws NumberFormatException
     *             thrown when major or minor version
     *             is not an integer
     */
    public static Version parseVersion(String version) throws IllegalArgumentException, NumberFormatException {
        Version result;
        if ((version == null) || version.isEmpty()) {
            // being lenient here - if string is null or empty, just return null version
            result = NULL_VERSION;
        } else {
            // Consecutive separators act as one, and leading ones are skipped, so "1..2" parses as
            // 1.2 and ".5" as 5.0.
            StringTokenizer st = new StringTokenizer(version, SEPARATOR, false);
            if (st.hasMoreTokens()) {
                // A token that is not an integer, such as "1a", throws NumberFormatException.
                int major = Integer.parseInt(st.nextToken());
                if (st.hasMoreTokens()) {
                    int minor = Integer.parseInt(st.nextToken());
                    if (st.hasMoreTokens()) {
                        // More than two components, as in "1.2.3", are rejected.
                        throw new IllegalArgumentException("Invalid version format: " + version);
                    } else {
                        result = new Version(major, minor);
                    }
                } else {
                    result = new Version(major, 0); // this is just the major version
                }
            } else {
                // being lenient here - if string has no tokens, just return null version
                result = NULL_VERSION;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Always prints two components, so parsing "3" prints "3.0".
        return mMajor + SEPARATOR + mMinor;
    }

    @Override
    public int hashCode() {
        final int HASHBITS = 16;
        // Major is shifted 16 bits; for example, 2.5 gives 131077. Minors above 65535 overlap the
        // next major.
        return (mMajor << HASHBITS) + mMinor;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = true;
        if (object == this) {
            // all java objects are equal to themselves
        } else if (object == null) { // not the same reference, one may be null
            result = false;
        } else {
            if (!(object instanceof Version)) {
                result = false;
            } else {
                Version o = (Version) object;
                if (mMajor != o.mMajor) {
                    result = false;
                } else if (mMinor != o.mMinor) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public int compareTo(Version object) {
        int result;
        if (object == this) {
            result = 0;
            // all java objects are equal to themselves
        } else { // not the same reference
            // Only the sign matters; for example, 2.1 against 1.9 gives 1.
            int tempResult = (mMajor - object.mMajor);
            if (tempResult != 0) {
                result = tempResult;
            } else {
                tempResult = (mMinor - object.mMinor);
                if (tempResult != 0) {
                    result = tempResult;
                } else {
                    result = 0;
                }
            }
        }
        return result;
    }
}
