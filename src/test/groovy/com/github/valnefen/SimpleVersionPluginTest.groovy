/*
 * Tests the simple-version plugin by building a fresh Gradle project for each check, writing
 * app/version.properties, running the increase tasks' actions and reading the file back. A scratch
 * git repository, made with the git command line, covers the branch-dependent suffix and the
 * commit flag. The clean method runs before every test and wipes both the app directory and the
 * repository, so no test sees another's leftovers.
 */
package com.github.valnefen

import org.gradle.api.GradleException
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Before
import org.junit.Test

// Runs in surefire's working directory under target/, where the code finds app/version.properties
// and the git repository that a test makes.
class SimpleVersionPluginTest {
    File versionFile = new File("app/version.properties")

    @Before
    void clean() {
        // Guard so the recursive deletes below only ever run inside the scratch directory.
        assert new File("").absolutePath.endsWith("target${File.separator}test-work")
        new File("app").deleteDir()
        new File(".git").deleteDir()
    }

    Project project(String type = null) {
        Project project = ProjectBuilder.builder().withName("app").build()
        project.apply(plugin: "com.github.valnefen.simple-version")
        // Null leaves the plain version, while "git" makes the plugin pick the git-aware one.
        project.simpleVersion.type = type
        // Forces the afterEvaluate hook, which is where project.version gets set.
        project.evaluate()
        return project
    }

    void writeVersion(int major, int minor, int patch) {
        versionFile.parentFile.mkdirs()
        versionFile.text = "major=${major}\nminor=${minor}\npatch=${patch}\n"
    }

    String run(String task, def value = "1", boolean commit = false) {
        // A new project per call, so the task acts on the file as the test last wrote it.
        def versionTask = project().tasks.getByName(task)
        versionTask.value = value
        versionTask.commit = commit
        // Runs the task's actions directly, outside Gradle's task graph.
        versionTask.actions*.execute(versionTask)
        def stored = new Properties()
        // The result comes from what was stored on disk, not from project.version.
        versionFile.withReader { stored.load(it) }
        return "${stored.major}.${stored.minor}.${stored.patch}"
    }

    String git(String... args) {
        def process = (["git"] + args.toList()).execute()
        def output = new StringBuilder()
        // Both streams go into one buffer, so a failed assertion shows everything git printed.
        process.waitForProcessOutput(output, output)
        assert process.exitValue() == 0: output
        return output.toString().trim()
    }

    void gitInit() {
        // The branch is named explicitly because the expected suffix depends on it.
        git("init", "-q", "-b", "master")
        git("config", "user.name", "Test")
        git("config", "user.email", "test@example.com")
        // The empty commit gives HEAD a hash and leaves a "start" subject for later checks.
        git("commit", "-q", "--allow-empty", "-m", "start")
    }

    @Test
    void versionIsLoadedFromPropertiesFile() {
        writeVersion(1, 22, 333)
        def version = project().version

        assert version.toString() == "1.22.333"
        // Each part takes three digits: 1, 022, 333.
        assert version.code() == 1022333
    }

    @Test
    void missingFileGivesZeroVersion() {
        assert project().version.toString() == "0.0.0"
    }

    @Test
    void gitTypeSuffixDependsOnBranch() {
        writeVersion(1, 0, 1)
        gitInit()
        assert project("git").version.toString() == "1.0.1"

        git("checkout", "-q", "-b", "develop")
        assert project("git").version.toString() == "1.0.1-SNAPSHOT"

        git("checkout", "-q", "-b", "feature/x")
        assert project("git").version.toString() == "1.0.1-${git("rev-parse", "--short", "HEAD")}"
    }

    @Test
    void increasePatchStoresNextPatch() {
        writeVersion(1, 2, 3)
        assert run("increasePatch") == "1.2.4"
    }

    @Test
    void increaseMinorAddsValueAndZeroesPatch() {
        writeVersion(1, 2, 3)
        assert run("increaseMinor", "2") == "1.4.0"
    }

    @Test
    void increaseMajorZeroesMinorAndPatch() {
        writeVersion(1, 2, 3)
        assert run("increaseMajor") == "2.0.0"
    }

    @Test
    void partsClampOrCarryAtOneThousand() {
        // Major is clamped to 999, while minor and patch overflow carries into the next part up.
        writeVersion(998, 5, 5)
        assert run("increaseMajor", "5") == "999.0.0"

        writeVersion(1, 999, 5)
        assert run("increaseMinor", "2") == "2.0.0"

        writeVersion(1, 999, 998)
        assert run("increasePatch", "5") == "2.0.0"
    }

    @Test
    void nonNumericValueFailsAndStoresNothing() {
        writeVersion(1, 2, 3)
        try {
            run("increasePatch", "abc")
            assert false: "no failure"
        } catch (NumberFormatException expected) {
        }
        assert versionFile.text == "major=1\nminor=2\npatch=3\n"
    }

    @Test
    void commitFlagCommitsVersionFile() {
        writeVersion(1, 2, 3)
        gitInit()
        run("increasePatch")
        // Without the flag, nothing is committed beyond the initial commit.
        assert git("log", "--format=%s") == "start"

        // Starts from the 1.2.4 written by the previous run, hence 1.2.5.
        run("increasePatch", "1", true)
        assert git("log", "-1", "--format=%s") == "Version 1.2.5"
        assert git("show", "HEAD:app/version.properties").contains("patch=5")
    }

    @Test(expected = GradleException)
    void commitOutsideRepositoryFails() {
        writeVersion(1, 2, 3)
        // The @Before method removed .git, so committing is expected to fail.
        run("increasePatch", "1", true)
    }
}
