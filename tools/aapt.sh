#!/usr/bin/env bash
# Link the app's resources together with the AARs' res/ folders using Debian's aapt (aapt 1),
# generate R.java for the app and every library package, and tell Robolectric where things are.
# Usage: tools/aapt.sh <target dir> <app package> [other:packages:with:R]   (run by exec-maven-plugin in generate-sources)
set -euo pipefail
target=$1
pkg=$2
own=${3:-}
base=$(cd "$(dirname "$0")/.." && pwd)
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

# 1. unzip each AAR once (cache: target/aar/<scope>/<name>/ and target/aar-classes/<scope>/)
for scope in main test; do
  cache=$target/aar-classes/$scope
  mkdir -p "$cache"
  for aar in "$target"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    # the test copy holds every scope: keep only the test-only AARs there
    [ $scope = test ] && [ -e "$target/aar/main/$(basename "$aar")" ] && continue
    d=${aar%.aar}
    if [ ! -e "$d.done" ] || [ "$aar" -nt "$d.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$cache"
      done
      touch "$d.done"
    fi
  done
done
# 2. the AARs' classes go where Maven always has them on the class paths: target/classes (main) and
#    target/test-classes (test-only AARs). Both are rebuilt on every run, so no stale app classes stay there:
#    kapt sees target/classes, and Hilt skips generating its components if it finds old ones.
rm -rf "$target/classes" "$target/test-classes"
cp -a "$target/aar-classes/main" "$target/classes"
cp -a "$target/aar-classes/test" "$target/test-classes"

out=$target/aapt
gen=$target/generated-sources/r
rm -rf "$out" "$gen"
mkdir -p "$out/res" "$gen"

resargs=(-S "$base/src/main/res")
pkgs=()
for d in "$target"/aar/main/*/; do
  name=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  cp -r "$d/res" "$out/res/$name"
  resargs+=(-S "$out/res/$name")
  [ "$p" != "$pkg" ] && pkgs+=("$p")
done
[ -n "$own" ] && pkgs+=(${own//:/ })
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# aapt 1 and framework-res.apk (API 29) know nothing newer than API 29:
# android:lStar (API 31) is declared by androidx.core's ColorStateListItem styleable -> drop it.
grep -rl 'android:lStar' "$out/res" | xargs -r sed -i '/android:lStar/d'
# AAPT2 short form <id name="x"/> (in values.xml of savedstate, lifecycle, activity, compose ...) -> aapt 1 form
grep -rl '<id ' "$out/res" | xargs -r sed -i 's#<id \(name="[^"]*"\)[[:space:]]*/>#<item type="id" \1/>#g'

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" \
  "${resargs[@]}" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$out/resources.ap_"

# androidx.core's ColorStateListInflaterCompat reads R.styleable.ColorStateListItem_android_lStar, which no longer
# exists once android:lStar was dropped above (NoSuchFieldError). Point it at the app-namespace lStar attribute that
# the same styleable keeps (core reads android:lStar first, then lStar: same result for the libraries' colour lists).
find "$gen" -name R.java -print0 | xargs -0 sed -i \
  's/^\([[:space:]]*\)public static final int ColorStateListItem_lStar *= *\([0-9]*\);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
echo "aapt: linked $(( ${#resargs[@]} / 2 )) res folders, R for $pkg and $(( $(echo "$extra" | tr -cd : | wc -c) + 1 )) library packages"
