#!/usr/bin/env bash
# The Android step of the Maven build (exec-maven-plugin, generate-sources), after maven-dependency-plugin copied the
# AARs to target/aar-files/ and target/aar-test-files/. Needs Debian's aapt and android-framework-res, unzip, python3.
# usage: COMPILE_EXCLUDES="path ..." android-res.sh MODULE_DIR APP_PACKAGE VERSION_CODE VERSION_NAME
set -euo pipefail; shopt -s nullglob
B=$(cd "$1" && pwd); PKG=$2; T=$B/target
FW=/usr/share/android-framework-res/framework-res.apk   # the framework resources linked against (-I), API 29

# 1. what the compilers read: copies of src/main/java and stubs/ in target/sources/, minus $COMPILE_EXCLUDES
#    (paths relative to the module root; a folder or a glob leaves out everything it matches)
rm -rf "$T/sources"; mkdir -p "$T/sources/src/main/java" "$T/sources/stubs"
cp -a "$B/src/main/java/." "$T/sources/src/main/java/"
if [[ -d $B/stubs ]]; then cp -a "$B/stubs/." "$T/sources/stubs/"; fi
(cd "$T/sources" && rm -rf ${COMPILE_EXCLUDES:-})

# 2. the framework's public names and API level, for tools/normalize-res.py
NAMES=$T/framework-res.names
[[ -f $NAMES ]] || aapt dump resources "$FW" |
  sed -n 's/^ *spec resource 0x[0-9a-f]* android:\([^:]*\): flags=0x4.*/\1/p' | sort -u > "$NAMES"
API=$(aapt dump badging "$FW" | sed -n "s/^sdkVersion:'\([0-9]*\)'/\1/p")

# 3. unzip each AAR once; its classes.jar and libs/*.jar into target/classes (test AARs: target/test-classes),
#    keeping META-INF/*.kotlin_module (Kotlin top-level functions); its res/ normalized in place for aapt v1
for f in "$T"/aar-files/*.aar "$T"/aar-test-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar); out=$T/classes
  [[ $f == */aar-test-files/* ]] && d=$T/aar-test/$(basename "$f" .aar) && out=$T/test-classes
  [[ -d $d ]] && continue
  mkdir -p "$d"; unzip -q "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do unzip -qqo "$j" -d "$out"; done
  if [[ -d $d/res ]]; then python3 "$B/tools/normalize-res.py" "$d/res" "$NAMES" "$API"; fi
done
for c in "$T/classes" "$T/test-classes"; do   # no module descriptor or jar signature in a class folder
  rm -f "$c"/module-info.class "$c"/META-INF/versions/*/module-info.class "$c"/META-INF/*.{SF,RSA,DSA}
done

# 4. link (only when res, assets, manifest, pom or AARs changed): app res first (aapt v1: the first -S wins), then
#    each AAR's res, + the app's assets -> target/resources.ap_; R.java for the app and every AAR package (same ids)
STAMP=$T/android-res.stamp
if [[ ! -f $STAMP || -n $(find "$B/src/main/res" "$B/src/main/assets" "$B/src/main/AndroidManifest.xml" "$B/pom.xml" \
      "$T/aar" -newer "$STAMP" -print -quit 2>/dev/null) ]]; then
  rm -rf "$T/app-res" "$T/r-all" "$T/generated-sources/r"; mkdir -p "$T/r-all"
  cp -r "$B/src/main/res" "$T/app-res"; python3 "$B/tools/normalize-res.py" "$T/app-res" "$NAMES" "$API"
  S=(-S "$T/app-res"); PKGS=(); A=()
  if [[ -d $B/src/main/assets ]]; then A=(-A "$B/src/main/assets"); fi
  for d in "$T"/aar/*/; do
    [[ -n $(ls -A "${d}res" 2>/dev/null) ]] || continue
    S+=(-S "${d}res"); PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)")
  done
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
    "${S[@]}" "${A[@]}" --custom-package "$PKG" --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" \
    --output-text-symbols "$T" -J "$T/r-all" -F "$T/resources.ap_" 2> "$T/aapt.log" || { cat "$T/aapt.log"; exit 1; }
  # the app's R -> a source root; the AARs' R classes (big, no Kotlin needs to see their source) compiled right here
  R=$T/generated-sources/r/${PKG//.//}; mkdir -p "$R"; mv "$T/r-all/${PKG//.//}/R.java" "$R/"
  javac -nowarn -encoding UTF-8 -implicit:none -d "$T/classes" $(find "$T/r-all" -name R.java)
  cat > "$R/BuildConfig.java" <<JAVA
package $PKG;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$PKG";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = $3;
  public static final String VERSION_NAME = "$4";
}
JAVA
  touch "$STAMP"
fi

# 5. Robolectric reads this from the test class path (binary resources mode)
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
PROPS
