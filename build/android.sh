#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (cwd = project dir), after dependency:copy-dependencies.
# 1) unzips each AAR in target/aar-files(-test) to target/aars(-test)/<name>/,
#    its classes.jar + libs/*.jar into target/classes (test AARs: target/test-classes);
# 2) aapt (v1) over src/main/res + every AAR's res/: R.java for the app and for each AAR package
#    that has resources (library code reads its own R), and the resource apk Robolectric loads.
set -euo pipefail
T=target
unpack() {  # $1 = dir of .aar files, $2 = unzip-to dir, $3 = classes dir
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    if [ "$2" != $T/aars ] && [ -e "$T/aar-files/$(basename "$f")" ]; then continue; fi   # main AAR: done already
    d="$2/$(basename "$f" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    # AAR res is written for aapt2; make it aapt(v1)-compatible:
    #  <id name="x"/> -> <item type="id" name="x"/>;  drop format= on re-declared android: attrs in styleables;
    #  android:lStar (API 31) is not in the API-29 framework-res.apk: declare a local attr android_lStar instead,
    #  so R.styleable.ColorStateListItem_android_lStar (read by androidx.core) still exists
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$3"; fi   # keep META-INF: kotlinc needs *.kotlin_module
    done
  done
}
unpack $T/aar-files      $T/aars      $T/classes
unpack $T/aar-files-test $T/aars-test $T/test-classes

res=(-S src/main/res)          # the first -S wins when names clash: app first
pkgs=()
rm -rf $T/rtxt; mkdir -p $T/rtxt
for d in $T/aars/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    pkgs+=("$p"); cat "$d/R.txt" >> "$T/rtxt/$p.txt"
  fi
done
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf $T/generated-sources/r; mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml --custom-package com.bratelin.ai.huobanai "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/app-resources.ap_

# Optional, for speed: aapt gives every library R all ~20k app symbols; keep only those in the AAR's R.txt.
for f in $T/rtxt/*.txt; do
  p=$(basename "$f" .txt); r=$T/generated-sources/r/${p//.//}/R.java
  awk 'NR==FNR { keep[$2 "/" $3] = 1; next }
       incomment { if ($0 ~ /\*\//) incomment = 0; next }
       /^ *\/\*\*/ { if ($0 !~ /\*\//) incomment = 1; next }
       inarray { if (k) print; if ($0 ~ /};/) inarray = 0; next }
       match($0, /public static final class [A-Za-z_]+/) { cls = substr($0, RSTART + 26, RLENGTH - 26); print; next }
       match($0, /public static final int\[\] [A-Za-z0-9_]+/) { n = substr($0, RSTART + 26, RLENGTH - 26)
            k = ((cls "/" n) in keep); inarray = ($0 !~ /};/); if (k) print; next }
       match($0, /public static final int [A-Za-z0-9_]+/) { n = substr($0, RSTART + 24, RLENGTH - 24)
            if ((cls "/" n) in keep) print; next }
       { print }' "$f" "$r" > "$r.tmp" && mv "$r.tmp" "$r"
done
