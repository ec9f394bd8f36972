#!/usr/bin/env bash
# Puts the classes of the AAR libraries on the class path and makes R with aapt.
# Called by Maven (generate-sources) with the project's base directory; reads the AAR lists
# that maven-dependency-plugin wrote in the initialize phase.
set -euo pipefail
base=$1
t=$base/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
tr ':' '\n' < "$t/aars-main.txt" | sed '/^$/d' | sort -u > "$t/aar/main.list"
tr ':' '\n' < "$t/aars-test.txt" | sed '/^$/d' | sort -u | comm -23 - "$t/aar/main.list" > "$t/aar/test.list"
res=() packages=()
unpack() { # $1 = aar file, $2 = classes folder
  local dir=$t/aar/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
while read -r aar; do unpack "$aar" "$t/classes"; done < "$t/aar/main.list"
while read -r aar; do unpack "$aar" "$t/test-classes"; done < "$t/aar/test.list"
extra=$(IFS=:; echo "${packages[*]}:com.obrito.plugin:it.dralefen.sdk")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
