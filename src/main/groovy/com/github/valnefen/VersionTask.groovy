/*
 * Gradle task type with two fields settable from the command line: an increment amount that
 * defaults to "1" and a commit flag that defaults to false.
 */
package com.github.valnefen

import org.gradle.api.DefaultTask
import org.gradle.api.internal.tasks.options.Option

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
}
