#!/usr/bin/env bash
# Build step run by Maven in `initialize` (see pom.xml), from the project root.
# Maven puts no AAR on a class path and Debian has no aapt2, so this:
#  - unpacks the classes of every AAR in target/aar into target/classes, which is on every class path;
#  - makes the libraries' R classes (target/generated-sources/r) and the resource apk with Debian's
#    aapt, after rewriting the two aapt2-only forms in a copy of their res/;
#  - writes com/android/tools/test_config.properties, where Robolectric finds the manifest and apk.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if [ "$T/aar-x" -nt pom.xml ] && [ "$T/resources.ap_" -nt src/main/AndroidManifest.xml ]; then exit 0; fi
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$T/generated-sources/r" -F "$T/resources.ap_" -M src/main/AndroidManifest.xml \
  "${res[@]}" --auto-add-overlay --extra-packages "$extra" -I "$FRAMEWORK"
# The app's own R is checked in (src/main/java/com/restaurant/pos/R.java).
rm -f "$T/generated-sources/r/com/restaurant/pos/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.restaurant.pos
EOF
