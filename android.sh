#!/usr/bin/env bash
# The build steps Maven can't do (run by pom.xml in generate-sources): unpack each AAR's classes onto the
# class path, then compile the app's and the libraries' resources with Debian's aapt into one resource
# table and its R classes, and tell Robolectric where the manifest, table and assets are.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  x="$t/aar/x/$name"
  unzip -q -o "$aar" -d "$x"
  # Main libraries go with the app's classes, test-only ones with the tests.
  if [ -f "$t/aar/main/$name.aar" ]; then dest="$t/classes"; else dest="$t/test-classes"; fi
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  [ "$dest" = "$t/classes" ] || continue
  if [ -d "$x/res" ]; then
    # This aapt rejects <id name="x"/> in values, and android:lStar (API 31) is unknown to its framework.
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
    res+=(-S "$x/res")
  fi
  if [ -s "$x/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" -J "$t/generated-sources/r" --extra-packages "$extra"
# The app's R.java is hand-written; aapt's copy of it is left out.
rm "$t/generated-sources/r/com/solratix/biblemap/R.java"
# androidx.core's code still reads the lStar index dropped above; it points at the app attribute lStar.
sed -i 's#^\( *\)public static int ColorStateListItem_lStar = \([0-9]*\);#&\n\1public static int ColorStateListItem_android_lStar = \2;#' \
  "$t/generated-sources/r/androidx/core/R.java"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.solratix.biblemap
PROPS
