/*
 * Entry point that Gradle applies: adds the simpleVersion extension and the increase tasks, and sets
 * project.version once the build script has been evaluated, so the type set in the extension is
 * known by then.
 */
package com.github.valnefen

import org.gradle.api.Plugin
import org.gradle.api.Project

class SimpleVersionPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        def config = project.extensions.create("simpleVersion", SimpleVersionConfigExtension)
        ["increaseMajor", "increaseMinor", "increasePatch"].each { project.tasks.create(it, VersionTask) }

        project.afterEvaluate {
            project.version = "git" == config.type ? new GitAwareVersion(project) : new Version(project)
        }
    }
}
