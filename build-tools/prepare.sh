#!/usr/bin/env bash
# Build step run by Maven in `initialize`: puts the AARs' classes on the class path, fetches the splash-screen
# package from npm, builds R.java and the resource APK with Debian's aapt, writes Robolectric's test config and
# makes the Kotlin parcelize plugin loadable by the plain compiler.
# Usage: prepare.sh BUILD_DIR SPLASH_VERSION JAVA
set -euo pipefail
mkdir -p "$1"; build=$(cd "$1" && pwd); splash=$2; java=$3
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$build/classes" "$build/exploded" "$build/npm" "$build/assets" "$build/generated-sources/aapt"

res_dirs=(-S "$root/src/main/res"); packages=()
for aar in "$build"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$build/exploded/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir.tmp" && (cd "$dir.tmp" && unzip -q -o "$aar") && mv "$dir.tmp" "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$build/classes" && unzip -q -o "$jar" -x 'META-INF/*.kotlin_module' 'META-INF/MANIFEST.MF')
    done
    # aapt reads neither aapt2's short id items nor formats on android: attrs.
    for xml in "$dir"/res/values*/*.xml; do
      [ -f "$xml" ] && sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' "$xml"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

splash_dir="$build/npm/react-native-splash-screen"
if [ ! -d "$splash_dir" ]; then
  (cd "$build/npm" && npm pack --silent "react-native-splash-screen@$splash" >/dev/null \
    && tar xzf "react-native-splash-screen-$splash.tgz" && mv package react-native-splash-screen \
    && rm react-native-splash-screen/android/src/main/res/values/refs.xml)  # the app's own launch_screen layout stands
fi
res_dirs+=(-S "$splash_dir/android/src/main/res"); packages+=(org.devio.rn.splashscreen)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res_dirs[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/aapt" -F "$build/resources.ap_"

mkdir -p "$build/classes/com/android/tools"
cat > "$build/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$build/assets
android_resource_apk=$build/resources.ap_
android_custom_package=com.lorritia
PROPS

if [ ! -f "$build/plugins/parcelize.jar" ]; then
  "$java" "$root/build-tools/Relocate.java" "$build/plugins/parcelize-embeddable.jar" "$build/plugins/parcelize.jar"
fi
