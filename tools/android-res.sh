#!/usr/bin/env bash
# Android steps Maven has no plugin for. Run by the pom (exec-maven-plugin, generate-sources):
#   tools/android-res.sh <target dir> <app package> <framework-res.apk>
# In:  <target>/aar/main/*.aar and <target>/aar/test/*.aar (copied there by maven-dependency-plugin),
#      src/main/AndroidManifest.xml and src/main/res (both optional).
# Out: AAR classes (classes.jar + libs/*.jar) unpacked into <target>/classes and <target>/test-classes,
#      <target>/generated-sources/aapt/**/R.java (app package + every AAR package whose R.txt is not empty;
#      a checked-in src/main/java/<app package>/R.java wins over the generated one),
#      <target>/aapt/AndroidManifest.xml (app manifest + the AARs' <activity> entries),
#      <target>/res.apk (aapt v1 resource table, for tests), and
#      <target>/test-classes/com/android/tools/test_config.properties for Robolectric.
# Needs: bash, unzip, sed, awk, aapt (Debian packages aapt and android-framework-res).
set -euo pipefail
target=$(cd "$1" && pwd); pkg=$2; framework=$3
base=$(dirname "$target")
manifest=$base/src/main/AndroidManifest.xml
appres=$base/src/main/res
gen=$target/generated-sources/aapt
work=$target/aapt

command -v aapt >/dev/null || { echo "aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found (apt-get install android-framework-res)" >&2; exit 1; }

# 1. Unpack each AAR once into its own folder; put its classes where javac/kotlinc/surefire look.
#    target/classes is the first entry of Maven's compile class path, target/test-classes of the test one.
resdirs=(); pkgs=()
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    if [ ! -f "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$aar" -d "$d"
      # aapt v1 (Debian's, from Android 10) needs two rewrites of AAR values:
      #  - <id name="x"/> (an aapt2 shorthand) -> <item name="x" type="id"/>
      #  - framework-res is API 29, without android:lStar (API 31): the styleable keeps its field
      #    R.styleable.*_android_lStar (library code reads it) through a local attr of that name.
      for f in $(grep -rlE '<id |android:lStar' "$d/res" 2>/dev/null); do
        sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
                  -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
                  -e 's#\s*android:lStar="[^"]*"##g' "$f"
      done
      touch "$d/.done"
    fi
    stamp=$out/META-INF/aar/$(basename "$d")   # classes of this AAR already in $out?
    if [ ! -f "$stamp" ] || [ "$d/.done" -nt "$stamp" ]; then
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
      done
      mkdir -p "$(dirname "$stamp")"; touch "$stamp"
    fi
    [ -d "$d/res" ] && resdirs+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
  done
done

# 2. Manifest for aapt and Robolectric: the app's (or a stub), plus every <activity> that an AAR
#    declares (ui-test-manifest's ComponentActivity for createComposeRule(), androidx.test's
#    invoker activities). Providers, services and receivers of AARs are left out (no real merger).
mkdir -p "$work" "$gen"
merged=$work/AndroidManifest.xml src_manifest=$manifest
if [ ! -f "$manifest" ]; then   # no app manifest yet (the project has none): a stub
  src_manifest=$work/stub-manifest.xml
  printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="%s">\n<application>\n</application>\n</manifest>\n' "$pkg" > "$src_manifest"
fi
acts=$work/aar-activities.xml
for m in "$target"/aar/*/*/AndroidManifest.xml; do
  awk '/<activity([ \t>]|$)/ {a=1} a {print} a && (/<\/activity>/ || (!o && /\/>[ \t]*$/)) {a=0; o=0; next} a && />[ \t]*$/ {o=1}' "$m"
done | sed "s/\${applicationId}/$pkg/g" > "$acts"
awk -v f="$acts" '/<\/application>/ { while ((getline l < f) > 0) print l } {print}' "$src_manifest" > "$merged"
# framework-res is API 29: android:localeConfig (API 33) is unknown to aapt v1 and Robolectric has no use for it.
sed -i 's#\s*android:localeConfig="[^"]*"##' "$merged"
grep -q '</application>' "$merged" || { echo "$src_manifest: needs <application>...</application>" >&2; exit 1; }
app=(); [ -d "$appres" ] && app=(-S "$appres")
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$pkg" | sort -u | paste -sd: -)
rm -rf "$work/r"; mkdir -p "$work/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$merged" -I "$framework" "${app[@]}" "${resdirs[@]}" \
  --custom-package "$pkg" ${extra:+--extra-packages "$extra"} \
  -J "$work/r" -F "$target/res.apk"
# A checked-in R.java for the app package wins over the generated one.
rel=$(echo "$pkg" | tr . /)/R.java
[ -f "$base/src/main/java/$rel" ] && rm -f "$work/r/$rel"
# Replace only the R.java files that changed, so javac can skip them on the next build.
(cd "$work/r" && find . -name R.java) | while read -r f; do
  cmp -s "$work/r/$f" "$gen/$f" || { mkdir -p "$(dirname "$gen/$f")"; cp "$work/r/$f" "$gen/$f"; }
done
(cd "$gen" && find . -name R.java) | while read -r f; do [ -f "$work/r/$f" ] || rm -f "$gen/$f"; done

# 3. Robolectric reads this from the test class path (Build System API).
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/res.apk
android_merged_manifest=$merged
android_custom_package=$pkg
EOF
echo "aapt: $(ls "$target"/aar/*/ | grep -c '\.aar$') AARs, R for $pkg + ${#pkgs[@]} library packages"
