#!/usr/bin/env bash
# Android's part of the build, run by Maven before compiling: unpacks each AAR library (its
# classes.jar onto the class path, its res/ for aapt), then makes R for the app and every library
# package with Debian's aapt, and the resource APK that Robolectric reads.
# Arguments: the target folder, the compile class path, the test class path.
set -euo pipefail
target=$1; compile_cp=$2; test_cp=$3
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/aar/test-classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"
res_args=(); packages=(butterknife)
for aar in ${test_cp//:/ }; do
  [[ $aar == *.aar ]] || continue
  dir=$target/aar/$(basename "$aar" .aar)
  case ":$compile_cp:" in *":$aar:"*) out=$target/classes ;; *) out=$target/aar/test-classes ;; esac
  if [ ! -f "$dir/.unpacked" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
    done
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.philips.playfi
PROPS
