#!/usr/bin/env bash
# Copies src/main/java to <target>/src-main, the build's source root, leaving out what
# tools/excluded-sources.txt lists (paths or globs under src/main/java, one a line; # starts a comment):
# the first-commit files that do not compile yet. The list shrinks with each issue and ends empty.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/src-main
rm -rf "$out"; mkdir -p "$target"
cp -r "$base/src/main/java" "$out"
shopt -s globstar nullglob
while read -r line; do
  line=${line%%#*}; line=${line//[[:space:]]/}
  [ -n "$line" ] || continue
  for f in "$out"/$line; do rm -rf "$f"; done
done < "$base/tools/excluded-sources.txt"
echo "sources: $(find "$out" -name '*.kt' -o -name '*.java' | wc -l) files"
