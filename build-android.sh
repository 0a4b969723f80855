#!/bin/bash
# Run by the pom in generate-sources: unpacks the AARs that Maven copied into target/aar-files
# (and target/test-aar-files) onto the class paths, merges the assets, and makes R and
# target/resources.ap_ with Debian's aapt.
set -e
cd "$(dirname "$0")"
T=target; B=$PWD/$T
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/aars $T/generated-sources/r $T/merged-assets $T/classes $T/test-classes

unpack() {  # unpack AAR into target/aars/NAME, its jars into the class folder $2
  local d=$T/aars/$(basename "$1" .aar)
  if [ ! -f "$d/AndroidManifest.xml" ]; then mkdir -p "$d"; (cd "$d" && jar xf "$B/aar-files/$(basename "$1")" 2>/dev/null || jar xf "$B/test-aar-files/$(basename "$1")"); fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$2" && jar xf "$B/${j#$T/}" && rm -rf META-INF); fi
  done
}
for f in $T/aar-files/*.aar; do unpack "$f" $T/classes; done
for f in $T/test-aar-files/*.aar; do [ -f "$f" ] && unpack "$f" $T/test-classes; done

RES="-S src/main/res"; PKGS=com.garrobex.mobile.core
cp -r src/main/assets/. $T/merged-assets/
for f in $T/aar-files/*.aar; do
  d=$T/aars/$(basename "$f" .aar)
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  [ -d "$d/assets" ] && cp -r "$d/assets/." $T/merged-assets/
  PKGS=$PKGS:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A $T/merged-assets \
  -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PKGS
# The project's own Manifest.java is the one that is built.
find $T/generated-sources/r -name Manifest.java -delete
