#!/usr/bin/env bash
# Android pre-build step for a Maven build without the Android SDK or Gradle.
# Run by exec-maven-plugin (generate-sources) as: android-resources.sh <basedir> <build dir>
# Needs: unzip, aapt and android-framework-res (apt-get install -y unzip aapt android-framework-res).
#  1. unpacks every aar listed by maven-dependency-plugin:build-classpath in target/aars-main.txt
#     and target/aars-test.txt (Maven's classpath order) into target/aars/<library package>/
#  2. puts each aar's classes.jar (and libs/*.jar) on the classpath by extracting it into
#     target/classes (main aars) or target/test-classes (test-only aars, e.g. androidx.test:monitor)
#  3. runs aapt over src/main/res plus every main aar's res/, generating R.java for the app package
#     and for every library package (--extra-packages), plus the resource apk Robolectric loads
#  4. writes com/android/tools/test_config.properties into target/test-classes for Robolectric
set -euo pipefail
base=$(cd "$1" && pwd)
target=$(cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/src/main/AndroidManifest.xml

for tool in unzip "$AAPT"; do
  command -v "$tool" >/dev/null || { echo "$tool not found: apt-get install -y unzip aapt android-framework-res" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -n1; }
app_package=$(package_of < "$manifest")

rm -rf "$target/aars"
res_args=()
extra_packages=()
for scope in main test; do
  classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
  aars=()
  IFS=: read -r -a aars < "$target/aars-$scope.txt" || true
  for aar in ${aars[@]+"${aars[@]}"}; do
    pkg=$(unzip -p "$aar" AndroidManifest.xml | package_of)
    dir=$target/aars/$pkg
    mkdir -p "$dir" "$classes"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    if [ $scope = main ]; then
      extra_packages+=("$pkg")
      if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    fi
  done
done
# the libraries' jar manifests don't belong in our output
rm -rf "$target/classes/META-INF" "$target/test-classes/META-INF"

# betterpickers' recurrence picker layout uses a style from org.jraf:android-switch-backport,
# which is not on Maven Central (excluded in the pom): leave that one layout out.
rm -f "$target/aars/com.doomonafireball.betterpickers/res/layout/recurrencepicker.xml"

gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${extra_packages[*]}")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$gen" \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
PROPS
