#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes.jar into target/classes
# (test-scoped ones into target/test-classes), and runs aapt over the app's res/ and each
# AAR's res/ to make R (target/generated-sources/r) and the resource package (target/resources.ap_).
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/r
RES=(-S src/main/res)
ASSETS=(); [ -d src/main/assets ] && ASSETS+=(-A src/main/assets)
PKGS=()
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d=$T/aar-x/$name
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -q -o "$aar" -d "$d"; fi
  dest=$T/classes
  case "$name" in androidx.test*) dest=$T/test-classes;; esac
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$dest" -x "META-INF/*" || [ $? -eq 11 ]; fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ASSETS+=(-A "$d/assets"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  -F $T/resources.ap_ ${EXTRA:+--extra-packages $EXTRA}
