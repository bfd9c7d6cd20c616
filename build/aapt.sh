#!/usr/bin/env bash
# Build step (called by the pom at generate-sources): puts the aars' classes into target/classes
# (for javac and the tests) and target/aar-classes.jar (for kotlinc), and makes R (app package, the second R package the code names in full, and
# each aar's package) and the resource apk that Robolectric reads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar $T/generated-sources/r
res_args=()
packages=com.inuker.bluetooth.Fusion
for f in $T/aar-files/*.aar; do
  aar=$T/aar/$(basename "$f" .aar)
  [ -d "$aar" ] || unzip -qo "$f" 'classes.jar' 'res/*' AndroidManifest.xml -d "$aar" >/dev/null 2>&1 || true
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -x 'META-INF/*' -d $T/classes
  [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
(cd $T/classes && jar cf ../aar-classes.jar androidx android)
rm -rf $T/generated-sources/r/*
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$packages"
