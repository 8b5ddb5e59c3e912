/*
 * Adds a git-based suffix to the version string. The constructor lets Version load major, minor
 * and patch first, then runs git once to record the checked-out branch. toString then picks the
 * plain, SNAPSHOT or short-hash form from that branch, and runs git again for the hash each time
 * that form is chosen. Both git commands run in the JVM's working directory.
 */
package com.github.valnefen

import org.gradle.api.Project

/**
 * Extension of {@link com.github.valnefen.Version} which is extended with git usage.
 *
 * @see Version
 */
class GitAwareVersion extends Version{
    /**
     * Default constructor with specific project binding.
     *
     * @param project Project which applies plugin.
     */
    GitAwareVersion(Project project){
        super(project)
        // Runs after super() so the branch is set before the object is used; branch stays null if
        // git exits non-zero or no line is marked.
        fetchBranch()
    }

    String branch

    // Reads the current branch from the line of "git branch" marked with "*".
    private def fetchBranch(){
        def process = "git branch".execute()
        // waitFor must come before exitValue, which throws while the process is still running.
        process.waitFor()

        if (process.exitValue() == 0) {
            return process.in.eachLine { line ->
                def matcher = line =~/\* (.*)/
                // For output "  develop" then "* feature/x", only the second line matches and
                // branch becomes "feature/x"; the value eachLine returns is not used by the
                // constructor.
                if(matcher){
                    return branch = matcher[0][1]
                }
                return null
            }
        }

        return null
    }

    // Returns the abbreviated hash of HEAD, or an empty string if git fails.
    private String fetchShortHash(){
        def process = "git rev-parse --short HEAD".execute()
        process.waitFor()

        if (process.exitValue() == 0) {
            // eachLine yields the closure result for the last line, which is the hash since this
            // git command prints one line.
            return process.in.eachLine { line -> return line }
        }

        return ""
    }

    /**
     * Override of {@link Object}'s default toString method.<br>
     * <br>
     * Current string representation depends on branch:
     * - for "master" version is as it is (same as default Version),
     * - for "develop" version has snapshot suffix (like "1.0.0-SNAPSHOT"),
     * - otherwise returns version with git hash (like "1.0.1-2e2c158")
     *
     * @return Version string depending on the current branch.
     */
    @Override
    final String toString(){
        def name = super.toString()

        if(branch == null || branch.isEmpty() || "master" == branch){
            return name
        }else if("develop" == branch){
            return "${name}-SNAPSHOT"
        }else{
            return "${name}-${fetchShortHash()}"
        }
    }
}
