#!/usr/bin/env bash
# Makes R.java (com.calreren.sdk and every library package) and resources.ap_ with Debian's aapt.
# Usage: make-r.sh <src/main> <libs/target> <target>
set -euo pipefail
main=$1 libs=$2 target=$3
res_dirs=()
for dir in "$libs"/res/*/; do res_dirs+=(-S "$dir"); done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.calreren.sdk \
  --extra-packages "$(sort -u "$libs/aar-packages.txt" | grep -v '^com.calreren.sdk$' | paste -sd:)" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
