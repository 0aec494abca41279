#!/usr/bin/env bash
# Dev aid: finds the source files that do not compile yet (dropping them until the rest compiles) and
# writes them into pom.xml's compiler excludes. Run build/prepare.sh once before.
set -u
cd "$(dirname "$0")/.."
AA=$(ls ~/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/*.jar)
CP=$AA:target/aar-classes:$(find ~/.m2/repository/androidx/annotation/annotation/1.8.1 ~/.m2/repository/androidx/collection/collection/1.1.0 ~/.m2/repository/androidx/lifecycle/lifecycle-common/2.6.1 ~/.m2/repository/androidx/arch/core/core-common/2.2.0 ~/.m2/repository/org/jetbrains/kotlin/kotlin-stdlib/1.8.22 ~/.m2/repository/com/badlogicgames/gdx/gdx/1.12.1 -name '*.jar' 2>/dev/null | tr '\n' ':')
T=$(mktemp -d)
{ find src/main/java stubs/java -name '*.java' 2>/dev/null; } | sort > $T/all
cp $T/all $T/in; : > $T/out
while :; do
  cat $T/in > $T/files; find target/generated-sources/r -name '*.java' >> $T/files
  javac -encoding UTF-8 -proc:none -nowarn -implicit:none -Xmaxerrs 100000 -d $T/cls -cp "$CP" @$T/files > $T/log 2>&1 && break
  grep -oE '^(src/main/java|stubs/java)/[^:]+\.java' $T/log | sort -u > $T/bad
  [ -s $T/bad ] || { cat $T/log; exit 1; }
  cat $T/bad >> $T/out; comm -23 $T/in $T/bad > $T/in2; mv $T/in2 $T/in
done
sort -u $T/out | sed -E 's#^(src/main/java|stubs/java)/##; s#^#                        <exclude>#; s#$#</exclude>#' > $T/ex
python3 - "$T/ex" <<'PY'
import re, sys
ex = open(sys.argv[1]).read()
s = open('pom.xml', encoding='utf-8').read()
s = re.sub(r'(<excludes>\n)(.*?)(\s*</excludes>)', lambda m: m.group(1) + '                        <!-- files that do not compile yet; each later issue takes its own off -->\n' + ex.rstrip('\n') + m.group(3), s, flags=re.S)
open('pom.xml', 'w', encoding='utf-8').write(s)
PY
echo "compiles: $(wc -l < $T/in) files; excluded: $(sort -u $T/out | wc -l)"
rm -rf $T
