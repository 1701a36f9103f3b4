#!/usr/bin/env bash
# Builds each native stand-in: the C files of stubs/native/<name>/ into <build dir>/native/lib<name>.so.
# A file stubs/native/<name>/ldflags, if there, holds the flags to link with (e.g. -lwebp).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$(realpath -m "${1:-target}"); mkdir -p "$t/native"
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for d in stubs/native/*/; do
  [ -d "$d" ] || continue
  n=$(basename "$d"); so="$t/native/lib$n.so"
  flags=$(cat "$d/ldflags" 2>/dev/null || true)
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$d"/*.c $flags
done
