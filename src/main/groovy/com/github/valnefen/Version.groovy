/*
 * Keeps a three-part version in memory and saves it to version.properties inside a directory named
 * after the project. The constructor loads the file immediately, so the fields are set to a number
 * or 0 after construction. The increase methods change one part, reset lower parts where
 * documented and carry overflow upward. store must be called to write a change back; code() and
 * toString() read the current fields.
 */
package com.github.valnefen

import org.gradle.api.Project

/**
 * Simply version holder. It is using version.properties to store and load version values.
 * Format of file is as follows:<br>
 * "major=1<br>
 * minor=22<br>
 * patch=333"<br>
 * <br>
 * If properties file does not exist or some keys can not be found,
 * then all or appropriate field will be created with the default value 0.
 *
 * @see Version.store()
 * @see Version.load()
 */
class Version {
    /**
     * Major part (e.g. 3 in "3.1.7")
     */
    private Integer major

    /**
     * Minor part (e.g. 1 in "3.1.7")
     */
    private Integer minor

    /**
     * Patch value (e.g. 7 in "3.1.7")
     */
    private Integer patch

    /**
     * Used only for its name, which forms both the file path and the stored comment.
     */
    private Project project

    /**
     * Default constructor with specific project binding.<br><br>
     * Note: Determines major, minor and patch parts depending
     * if version.properties file exists.
     *
     * @param project Project which applies plugin.
     */
    Version(Project project) {
        this.project = project

        load()
    }

    /**
     * Loads version from properties file.<br><br>
     * Note: If properties file does not exist
     * or some keys can not be found,
     * then all or appropriate field will be created with the default value 0.
     */
    final void load(){
        // A relative path, resolved by java.io.File against the JVM's working directory; for
        // example, project "app" gives app/version.properties.
        File stored = new File(filePath())

        if(stored.exists()){
            def props = new Properties()
            def reader = new FileReader(stored)
            try {
                props.load(reader)
            } finally {
                reader.close()
            }

            // Integer.parseInt throws NumberFormatException on a non-numeric value, so a key like
            // major=x fails the load instead of falling back to 0.
            major = props.containsKey("major") ? Integer.parseInt(props.getProperty("major")) : 0
            minor = props.containsKey("minor") ? Integer.parseInt(props.getProperty("minor")) : 0
            patch = props.containsKey("patch") ? Integer.parseInt(props.getProperty("patch")) : 0
        }else {
            major = 0
            minor = 0
            patch = 0
        }
    }

    final String filePath(){
        return "${project.name}${File.separator}version.properties"
    }


    /**
     * Stores version as separate properties in version.properties
     * inside the directory named as the project passed in constructor.<br>
     * Format of file is as follows:<br>
     * "major=1<br>
     * minor=22<br>
     * patch=333"
     *
     * @see Version.major, Version.minor, Version.patch
     */
    final void store() {
        File stored = new File(filePath())

        def props = new Properties()
        props.setProperty("major", "${major}")
        props.setProperty("minor", "${minor}")
        props.setProperty("patch", "${patch}")

        // FileWriter replaces any existing file and throws if the project-named directory does not
        // exist.
        def writer = new FileWriter(stored)
        props.store(writer, "${project.name} version")

        writer.close()
    }

    /**
     * Calculates version code which is one number representation of version.
     * Format of code is as follows:
     * (Major * 1 000 000) + (Minor * 1 000) + Patch
     *
     * @return Version code.
     */
    final Integer code(){
        // Example: 1.22.333 gives 1000000 + 22000 + 333 = 1022333; each part stays readable from
        // the code only while minor and patch are below 1000.
        return (major * 1000000) + (minor * 1000) + patch
    }

    /**
     * Increase major part.<br>
     * This has effect on version representation string as follows "<b>1</b>.0.0"<br>
     * Note: Other parts will be zero-ed.
     *
     * @param value Increase value which will be parsed to integer.
     */
    final void increaseMajor(def value){
        major += Integer.parseInt(value.toString())
        minor = 0
        patch = 0

        ensureMajorNotExceeded()
    }

    private void ensureMajorNotExceeded(){
        // Clamps instead of carrying: a major of 998 increased by 5 becomes 999, with minor and
        // patch already zeroed.
        if(major >= 1000)
            major = 999
    }

    /**
     * Increase minor part.<br>
     * This has effect on version representation string as follows "0.<b>1</b>.0"<br>
     * Note: patch part wil be zero-ed
     * @param value Increase value which will be parsed to integer.
     */
    final void increaseMinor(def value){
        minor += Integer.parseInt(value.toString())
        patch = 0

        ensureMinorNotExceeded()
    }

    private void ensureMinorNotExceeded(){
        // Carries into major: a minor of 999 increased by 2 gives major + 1 and minor 0, so the
        // excess beyond 1000 is dropped.
        if(minor >= 1000){
            major += 1
            minor = 0
        }
    }

    /**
     * Increase patch part.<br>
     * This has effect on version representation string as follows "0.0.<b>1</b>"
     * @param value Increase value which will be parsed to integer.
     */
    final void increasePatch(def value){
        patch += Integer.parseInt(value.toString())

        ensurePatchNotExceeded()
    }

    private void ensurePatchNotExceeded(){
        // Carries into minor and resets patch: a patch of 998 increased by 5 gives minor + 1 and
        // patch 0. The call below then passes any minor overflow on to major.
        if(patch >= 1000){
            minor += 1
            patch = 0
        }

        ensureMinorNotExceeded()
    }

    /**
     * Override of {@link Object}'s default toString method.<br>
     * <br>
     * "major.minor.patch" (e.g. "1.12.4")
     *
     * @return Version string.
     */
    @Override
    String toString(){
        return "${major}.${minor}.${patch}"
    }
}
