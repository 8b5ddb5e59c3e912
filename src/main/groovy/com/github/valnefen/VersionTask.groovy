/*
 * Gradle task type with two fields settable from the command line: an increment amount that
 * defaults to "1" and a commit flag that defaults to false. It increases the version part that its
 * name gives, stores the result and, with the flag, commits the version file with git.
 */
package com.github.valnefen

import org.gradle.api.DefaultTask
import org.gradle.api.GradleException
import org.gradle.api.internal.tasks.options.Option
import org.gradle.api.tasks.TaskAction

class VersionTask extends DefaultTask{

    @Option(
            option = "value",
            description = "Value that will be added to version part. Default 1.",
            order = 1
    )
    def value = "1"

    @Option(
            option = "commit",
            description = "Determines if version change should be committed automatically. Default false.",
            order = 2
    )
    boolean commit = false

    // Each task is named after the Version method it calls: increaseMajor, increaseMinor or increasePatch.
    @TaskAction
    void increase(){
        project.version."${name}"(value)
        project.version.store()

        if(commit){
            def path = project.version.filePath()
            git("add", path)
            git("commit", "-m", "Version ${project.version}", "--", path)
        }
    }

    // Runs git in the JVM's working directory, as GitAwareVersion does, and fails with git's output.
    private static void git(String... args){
        def process = (["git"] + args.toList()).execute()
        def output = new StringBuilder()
        process.waitForProcessOutput(output, output)

        if(process.exitValue() != 0)
            throw new GradleException(output.toString().trim())
    }
}
