#!/usr/bin/env bash
# Dev aid: compiles the files listed in build/closure.txt plus every file not in the first commit
# (src/main/java, stubs/java) and prints javac's errors. Run build/prepare.sh once before.
cd "$(dirname "$0")/.."
AA=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar)
CP=$AA:/root/.m2/repository/com/badlogicgames/gdx/gdx/1.12.1/gdx-1.12.1.jar:${CHECK_AAR:-target/classes}:$(ls ~/.m2/repository/androidx/annotation/annotation/1.8.1/*.jar ~/.m2/repository/androidx/collection/collection/1.1.0/*.jar ~/.m2/repository/androidx/lifecycle/lifecycle-common/2.2.0/*.jar ~/.m2/repository/androidx/arch/core/core-common/2.1.0/*.jar 2>/dev/null | tr '\n' ':')
OUT=$(mktemp -d)
{ cat ${CHECK_CLOSURE:-build/closure.txt}; git ls-files --others --exclude-standard src/main/java stubs/java | grep '\.java$'; find ${CHECK_R:-target/generated-sources/r} -name '*.java'; } | sort -u > $OUT/files
javac -encoding UTF-8 -proc:none -nowarn -implicit:class -sourcepath src/main/java:stubs/java -Xmaxerrs 100000 -d $OUT/classes -cp "$CP" @$OUT/files 2>&1 | grep -v '^Note:'
rm -rf $OUT
