#!/usr/bin/env bash
# Makes the Android side of the build from the libraries (target/aar/*.aar) and the app's src/main/res and manifest:
# the libraries' classes and the R classes that aapt2 makes for the app and for every library package go into
# target/classes (this module's jar); the resource apk goes to target/resources.ap_, and
# com/android/tools/test_config.properties tells Robolectric where the manifest, resources and assets are;
# Robolectric's own Android libraries go to target/test-aar/*.jar for the tests.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
APP=$(cd ../.. && pwd)/src/main
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aapt" "$T/r" "$T/classes/com/android/tools"

packages=() links=()
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ]; then
    unzip -qqo "$a" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$d" || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qqo "$j" -x 'META-INF/MANIFEST.MF' -d "$T/classes"
    done
    if [ -d "$d/res" ]; then aapt2 compile --dir "$d/res" -o "$d/res.zip"; fi
  fi
  [ -f "$d/res.zip" ] && links+=(-R "$d/res.zip")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

for a in "$T"/test-aar/*.aar; do
  unzip -p "$a" classes.jar > "${a%.aar}.jar"
done

rm -rf "$T/r" && mkdir -p "$T/r"
aapt2 compile --dir "$APP/res" -o "$T/aapt/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest "$APP/AndroidManifest.xml" --auto-add-overlay "${links[@]}" -R "$T/aapt/app.zip" \
  --java "$T/r" --extra-packages "$(printf '%s\n' "${packages[@]}" com.dalleria.signing | sort -u | paste -sd: -)" \
  $([ -d "$APP/assets" ] && echo -A "$APP/assets") -o "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name '*.java')

cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$APP/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=kr.co.selvobex.sugarwallet
PROPS
