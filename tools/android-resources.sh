#!/usr/bin/env bash
# Build step (run by Maven): unpacks the AARs that copy-dependencies put into target/, and makes
# com.p2p.deviptvp2p.R and target/resources.ap_ from src/main/res and the AARs' res/ with aapt.
#   android-resources.sh ANDROID_ALL_JAR    classes into target/classes, then R and the apk
#   android-resources.sh --unpack-test-aars test AARs' classes into target/test-classes
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # AAR_DIR CLASSES_DIR
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    local d=$T/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
  done
  return 0
}

if [ "${1:-}" = --unpack-test-aars ]; then
  unpack $T/test-aars $T/test-classes
  exit 0
fi
ANDROID_ALL=$1
unpack $T/aars $T/classes

# aapt v1 rejects some XML that newer AARs carry.
res_args=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$d/res")
done

# framework-res.apk is API 29: a small package named android holds the public attributes that
# android-all has beyond it, at their real ids, so that AAR resources using them compile.
extra=$T/android-extra
if [ ! -f $extra.apk ]; then
  rm -rf $extra && mkdir -p $extra/res/values
  aapt dump resources $FRAMEWORK | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > $extra/known
  javap -constants -cp "$ANDROID_ALL" 'android.R$attr' \
    | sed -n 's/.* int \([A-Za-z0-9_]*\) = \([0-9]*\);/\1 \2/p' > $extra/all
  {
    echo '<resources>'
    while read -r name id; do
      grep -qx "$name" $extra/known && continue
      echo "  <attr name=\"$name\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"
      printf '  <public type="attr" name="%s" id="0x%08x"/>\n' "$name" "$id"
    done < $extra/all
    echo '</resources>'
  } > $extra/res/values/attrs.xml
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' \
    > $extra/AndroidManifest.xml
  aapt package -f -x -M $extra/AndroidManifest.xml -S $extra/res -F $extra.apk
fi

gen=$T/generated-sources/r
rm -rf $gen && mkdir -p $gen
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I $FRAMEWORK -I $extra.apk --custom-package com.p2p.deviptvp2p -J $gen \
  -F $T/resources.ap_

# The app's R holds every library resource; each library package gets an R whose nested classes
# extend the app's, so the libraries' compiled code finds its fields there.
R=$gen/com/p2p/deviptvp2p/R.java
sed -i 's/public static final class/public static class/' $R
for d in $T/aar/*/; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != com.p2p.deviptvp2p ] || continue
  dir=$gen/${pkg//.//}
  [ -f "$dir/R.java" ] && continue
  mkdir -p "$dir"
  {
    echo "package $pkg;"
    echo "public final class R {"
    cut -d' ' -f2 "$d/R.txt" | sort -u | while read -r type; do
      echo "  public static class $type extends com.p2p.deviptvp2p.R.$type {}"
    done
    echo "}"
  } > "$dir/R.java"
done
