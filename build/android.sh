#!/usr/bin/env bash
# Android build step, run by Maven at generate-sources (pom.xml, maven-antrun-plugin):
# unpacks the AARs that maven-dependency-plugin copied to target/aar/{compile,test}, puts their
# classes on the class paths, and runs Debian's aapt over the app's, the libraries' and the
# stand-ins' resources to make R for every package and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"

res_args=(-S src/main/res)
for r in stubs/*/res; do [ -d "$r" ] && res_args+=(-S "$r"); done
packages=()
for r in stubs/*/res; do
  [ -f "$r/../package" ] && packages+=("$(cat "$r/../package")")
done

for scope in compile test; do
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$scope" = test ] && [ -e "$T/aar/compile/$name.aar" ] && continue
    dir="$T/aar-x/$name"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$out" -x "META-INF/*" || [ $? = 11 ]; }
      for j in "$dir"/libs/*.jar; do [ -e "$j" ] && { unzip -q -o "$j" -d "$out" -x "META-INF/*" || [ $? = 11 ]; }; done
    fi
    if [ "$scope" = compile ]; then
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -0 m4v \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=tv.galderel.vod
PROPS
