#!/usr/bin/env bash
# Helper for building an Android app with Maven (no Gradle, no SDK) and testing it under Robolectric.
#   aar-build.sh resources <basedir> <builddir> <java_home> <app_package>
#       - explodes every AAR listed in <builddir>/aar/main.classpath / test.classpath
#         (written by maven-dependency-plugin:build-classpath, in Maven's dependency order)
#       - copies their classes.jar (+ libs/*.jar) contents into target/classes (main AARs)
#         resp. target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#       - runs aapt once over app res + all AAR res -> R.java for app + every library package,
#         and a binary resources APK (.ap_) for Robolectric
#       - writes com/android/tools/test_config.properties into target/test-classes
#   aar-build.sh test-setup <builddir> <java_home> <host,host,...>
#       - makes a self-signed server key (SAN=dns:<each host>) and a trust store holding its cert
#       - creates <builddir>/tmp (the forked test JVM's java.io.tmpdir)
set -euo pipefail

cmd=$1; shift

if [ "$cmd" = test-setup ]; then
  OUT=$1; JH=$2; HOSTS=$3; HOST=${HOSTS%%,*}; SAN=dns:${HOSTS//,/,dns:}
  mkdir -p "$OUT/tmp"
  D=$OUT/tls; KT=$JH/bin/keytool
  if [ -f "$D/truststore.p12" ]; then exit 0; fi
  rm -rf "$D"; mkdir -p "$D"
  "$KT" -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=$HOST" -ext "SAN=$SAN,dns:localhost,ip:127.0.0.1" \
        -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  "$KT" -exportcert -alias server -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit \
        -rfc -file "$D/server.crt" >/dev/null 2>&1
  "$KT" -importcert -noprompt -alias server -file "$D/server.crt" \
        -keystore "$D/truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
  echo "[aar-build] TLS key/trust stores in $D"
  exit 0
fi

[ "$cmd" = resources ] || { echo "unknown command $cmd" >&2; exit 2; }
BASE=$1; OUT=$2; JH=$3; APP_PKG=$4
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

JAR=$JH/bin/jar
AARS=$OUT/aar
MAIN_CLASSES=$OUT/classes
TEST_CLASSES=$OUT/test-classes
GEN=$OUT/generated-sources/aapt
RESOUT=$OUT/aapt
mkdir -p "$MAIN_CLASSES" "$TEST_CLASSES" "$GEN" "$RESOUT"

# explode <classpath-file> <kind> <classes-dir>; prints exploded dirs (in order) to stdout.
# Work is skipped when the stamps (one in the AAR dir, one in the classes dir) are newer than the .aar.
explode() {
  local cpfile=$1 kind=$2 dest=$3 aar name dir j stamp
  [ -s "$cpfile" ] || return 0
  IFS=: read -r -a list < "$cpfile" || true   # file has no trailing newline
  mkdir -p "$dest/.aar-stamps"
  for aar in "${list[@]}"; do
    case "$aar" in *.aar) ;; *) continue ;; esac
    name=$(basename "$aar" .aar)
    dir=$AARS/$kind/$name
    if [ ! -f "$dir/.exploded" ] || [ "$aar" -nt "$dir/.exploded" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      (cd "$dir" && "$JAR" xf "$aar")
      touch "$dir/.exploded"
    fi
    stamp=$dest/.aar-stamps/$name
    if [ ! -f "$stamp" ] || [ "$aar" -nt "$stamp" ]; then
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$dest" && "$JAR" xf "$j")
      done
      touch "$stamp"
    fi
    echo "$dir"
  done
}

explode "$AARS/main.classpath" main "$MAIN_CLASSES" > "$AARS/main.dirs"
explode "$AARS/test.classpath" test "$TEST_CLASSES" > "$AARS/test.dirs"
mapfile -t MAIN_DIRS < "$AARS/main.dirs"
mapfile -t TEST_DIRS < "$AARS/test.dirs"
rm -f "$MAIN_CLASSES/META-INF/MANIFEST.MF" "$TEST_CLASSES/META-INF/MANIFEST.MF"
echo "[aar-build] ${#MAIN_DIRS[@]} main AARs, ${#TEST_DIRS[@]} test AARs exploded"

# aapt: app res first (first -S wins), then libraries in Maven dependency order
S_ARGS=(-S "$BASE/src/main/res")
PKGS=()
ASSETS=$RESOUT/assets
rm -rf "$ASSETS"; mkdir -p "$ASSETS"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
for dir in "${MAIN_DIRS[@]}"; do
  [ -d "$dir/res" ] && S_ARGS+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -rn "$dir/assets/." "$ASSETS/" 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && [[ " ${PKGS[*]} " != *" $pkg "* ]]; then PKGS+=("$pkg"); fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

rm -rf "$GEN"; mkdir -p "$GEN"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${S_ARGS[@]}" \
  -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  --custom-package "$APP_PKG" \
  --extra-packages "$EXTRA" \
  -F "$RESOUT/resources.ap_"
{ set +x; } 2>/dev/null
# The app's Manifest.java (its permission names) is kept in the source tree.
rm -f "$GEN/${APP_PKG//.//}/Manifest.java"

mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$RESOUT/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
PROPS
echo "[aar-build] R.java for $APP_PKG + ${#PKGS[@]} library packages; resources APK $RESOUT/resources.ap_"
