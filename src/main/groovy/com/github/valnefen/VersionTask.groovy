/*
 * Gradle task type with two fields settable from the command line: an increment amount that
 * defaults to "1" and a commit flag that defaults to false. It increases the version part that its
 * name gives and stores the result.
 */
package com.github.valnefen

import org.gradle.api.DefaultTask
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
    def commit = false

    // Each task is named after the Version method it calls: increaseMajor, increaseMinor or increasePatch.
    @TaskAction
    void increase(){
        project.version."${name}"(value)
        project.version.store()
    }
}
