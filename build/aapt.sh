#!/bin/bash
# usage: aapt.sh <basedir> <build dir> <framework-res.apk>
# 1. unzips each AAR of <build>/aar-files/{main,test} into <build>/aars/<name> and <build>/test-aars/<name>
# 2. compiles src/main/res + the res/ of every main AAR into
#      <build>/generated-sources/r/**/R.java (app package + every library package)
#      <build>/resources.ap_ (binary resources + manifest, for Robolectric)
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3
GEN="$OUT/generated-sources/r"

rm -rf "$OUT/aars" "$OUT/test-aars"
for kind in main test; do
  dest="$OUT/aars"; [ $kind = test ] && dest="$OUT/test-aars"
  mkdir -p "$dest"
  for f in "$OUT/aar-files/$kind"/*.aar; do
    [ -e "$f" ] || continue
    n=$(basename "$f" .aar)
    # the test list also holds every main AAR: keep only the test-only ones there
    if [ $kind = test ] && [ -e "$OUT/aar-files/main/$n.aar" ]; then continue; fi
    rm -rf "$dest/$n"; mkdir -p "$dest/$n"; unzip -q -o "$f" -d "$dest/$n"
  done
done

# copy-dependencies never deletes: drop the copies so the next build starts from a fresh list
rm -rf "$OUT/aar-files"

rm -rf "$GEN"; mkdir -p "$GEN"
res_args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$OUT"/aars/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  has_res=no
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then has_res=yes; res_args+=(-S "$d/res"); fi
  # a library needs its own R class if it has resources or references any (non-empty R.txt)
  if [ $has_res = yes ] || [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
echo "aapt: extra packages = $extra"

cmd=(aapt package -f -m --auto-add-overlay
  -M "$BASE/src/main/AndroidManifest.xml"
  "${res_args[@]}"
  -I "$FRAMEWORK"
  --extra-packages "$extra"
  -J "$GEN"
  -F "$OUT/resources.ap_")
echo "${cmd[*]}" > "$OUT/aapt-command.txt"
"${cmd[@]}"
