#!/usr/bin/env bash
# Runs before javac (pom.xml, generate-sources): puts the AARs' classes on the class path with an
# R class each, and has aapt make the app's R and resource table.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
T=target
GEN=$T/generated-sources/r
mkdir -p $T/classes $T/aar-classes $GEN $T/aar-tmp

# Library R classes: R.txt holds 0x0, so every id gets its own app-range value (0x7fe0xxxx);
# styleable arrays and indexes keep theirs.
next=$((0x7fe00000))
for aar in $T/aars/*.aar; do
  tmp=$T/aar-tmp/$(basename "$aar" .aar)
  rm -rf "$tmp"; mkdir -p "$tmp"
  unzip -qo "$aar" classes.jar R.txt AndroidManifest.xml -d "$tmp" 2>/dev/null || true
  [ -f "$tmp/classes.jar" ] && unzip -qo "$tmp/classes.jar" -d $T/aar-classes -x "META-INF/*" >/dev/null 2>&1 || true
  [ -s "$tmp/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  next=$(awk -v pkg="$pkg" -v next_id="$next" -v out="$out" '
    { type = $2; name = $3; val = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", val)
      if ($1 == "int[]") { val = "new int[] " val }
      else if (type != "styleable") { val = sprintf("0x%x", next_id++) }
      if (!(type in seen)) { seen[type] = 1; order[++n] = type }
      body[type] = body[type] "        public static " ($1 == "int[]" ? "int[]" : "int") " " name " = " val ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg > out
          for (i = 1; i <= n; i++) printf "    public static final class %s {\n%s    }\n", order[i], body[order[i]] > out
          print "}" > out; print next_id }' "$tmp/R.txt")
done

# stubs/java holds the stand-in for the backend's AndroidGraphics (the phone's GL and EGL): the AAR's own stays out.
rm -f $T/aar-classes/com/badlogic/gdx/backends/android/AndroidGraphics.class $T/aar-classes/com/badlogic/gdx/backends/android/AndroidGraphics\$*.class
cp -r $T/aar-classes/. $T/classes/

# The app's R (ids keep the values that aapt gives) and the resource table Robolectric reads.
aapt package -f -m -J $GEN -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets -I "$FRAMEWORK_RES" -F $T/resources.ap_

# The JNI stand-in for ResourceLoader's key (stubs/jni), found through -Djava.library.path.
mkdir -p $T/native
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I "$JH/include" -I "$JH/include/linux" -o $T/native/libresourcekey.so stubs/jni/resourcekey.c
