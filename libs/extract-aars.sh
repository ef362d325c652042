#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into $1/aars:
#   classes.jar and libs/*.jar -> $1/classes (kotlin_module files renamed per AAR, service files joined),
#   res/ -> $1/res/<aar>, and each AAR's manifest package -> $1/aar-packages.txt (for aapt's R classes).
set -euo pipefail
target=$1
[ -f "$target/classes/.extracted" ] && [ "$target/classes/.extracted" -nt "$target/../pom.xml" ] && exit 0
rm -rf "$target/res" "$target/unpack"
mkdir -p "$target/classes/META-INF/services" "$target/res"
: > "$target/aar-packages.txt"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  work="$target/unpack/$name"
  mkdir -p "$work/classes"
  unzip -q -o "$aar" -d "$work"
  for jar in "$work"/classes.jar "$work"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$work/classes"
  done
  for module in "$work"/classes/META-INF/*.kotlin_module; do
    [ -f "$module" ] && mv "$module" "$work/classes/META-INF/$name-$(basename "$module")"
  done
  if [ -d "$work/classes/META-INF/services" ]; then
    for service in "$work"/classes/META-INF/services/*; do
      cat "$service" >> "$target/classes/META-INF/services/$(basename "$service")"
      echo >> "$target/classes/META-INF/services/$(basename "$service")"
    done
    rm -rf "$work/classes/META-INF/services"
  fi
  cp -r "$work/classes/." "$target/classes/"
  if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
    cp -r "$work/res" "$target/res/$name"
  fi
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1 >> "$target/aar-packages.txt"
done
rm -rf "$target/unpack"
python3 "$(dirname "$0")/fix-res.py" "$target/res"
touch "$target/classes/.extracted"
