/*
 * Accepts a version name that contains "2.28" anywhere, so "12.28.1" also passes.
 */
package de.quavotix.cardcontest.util;

public class VersionChecker {

    public static boolean checkVersion(String versionName) {
        return versionName.contains("2.28");
    }
}
