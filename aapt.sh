#!/bin/bash
# The Android part of the Maven build (generate-sources, cwd = project dir): unpacks the AARs that
# dependency:copy-dependencies put in target/aars and target/test-aars, puts their code on the class
# paths, compiles the resources with Debian's aapt into R classes and target/resources.ap_, and tells
# Robolectric where the manifest and the compiled resources are.
set -euo pipefail
B=$PWD; T=$B/target; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"
res=(); pkgs=()
for a in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")
  case $a in */test-aars/*) out=$T/test-classes ;; *) out=$T/classes
    if [ -d "$d/res" ]; then res+=(-S "$d/res")
      # aapt (v1) does not know aapt2's <id name="x"/> shorthand
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)") ;;
  esac
  [ -f "$d/classes.jar" ] && (cd "$out" && jar xf "$d/classes.jar")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$FW" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
# Robolectric 4.18.1 reads only these three keys
mkdir -p "$T/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" be.jalrato.athena > "$T/test-classes/com/android/tools/test_config.properties"
