#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes onto the class path, res/ for aapt)
# and runs aapt: R for the app and each library package, and resources.ap_ for Robolectric.
# AARs in target/aar/nores give classes only: their res need libraries that are not on the class path.
set -euo pipefail
base=$1; target=$2
aars=$target/aar; work=$target/aar-unpacked
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=(); packages=()
for aar in "$aars"/*.aar "$aars"/test/*.aar "$aars"/nores/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$work/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; (cd "$dir" && jar xf "$aar")
  fi
  out=$target/classes
  case "$aar" in "$aars"/test/*) out=$target/test-classes ;; esac
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked-$(basename "$out")" ]; then
    (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF) && touch "$dir/.unpacked-$(basename "$out")"
  fi
  case "$aar" in "$aars"/test/*|"$aars"/nores/*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "com.elravo.suspension:com.elravo.sdk.test.googleplay.common${packages[*]:+:${packages[*]}}")
main_res=()
[ -d "$base/src/main/res" ] && main_res=(-S "$base/src/main/res")
[ -d "$base/src/main/assets" ] && main_res+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${main_res[@]}" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
