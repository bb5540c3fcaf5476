#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run by exec-maven-plugin (see pom.xml).
#
#   android-prepare.sh resources   (generate-sources) maven-dependency-plugin has copied every AAR
#       dependency to target/aar/<scope>/<groupId>.<artifactId>-<version>.aar. Unzip each one, then
#       - put classes.jar (+ libs/*.jar) of compile-scope AARs into target/classes (javac's class path),
#         and of test-scope AARs (androidx.test:monitor, ...) into target/aar-test-classes (surefire);
#       - compile app + AAR resources with Debian's aapt into target/app-res.apk, writing R.java for
#         the app package and every AAR package that has an R (AAR code reads its own R);
#       - write com/android/tools/test_config.properties for Robolectric (binary resources).
#       - make the back-end stand-in's TLS key store target/stub-tls.p12 (keytool), for every host
#         name of stubs/hosts, once.
#   android-prepare.sh bindings    (process-sources) delete each ButterKnife binding generated into
#       target/generated-sources/butterknife whose class the sources already hand-write.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target

if [ "${1:-}" = bindings ]; then
  [ -d "$T/generated-sources/butterknife" ] || exit 0
  (cd "$T/generated-sources/butterknife" && find . -name '*_ViewBinding.java') | while read -r f; do
    if [ -f "src/main/java/$f" ]; then rm -f "$T/generated-sources/butterknife/$f"; echo "kept hand-written ${f#./}"; fi
  done
  exit 0
fi

FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-prepare: needs Debian's aapt: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
rm -rf "$T/generated-sources/r" "$T/aar-test-classes"
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-test-classes/com/android/tools"

res=() pkgs=()
for a in "$T"/aar/*/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
  case $d in "$T"/aar/test/*) dest=$T/aar-test-classes ;; *) dest=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # 2>/dev/null: unzip only cautions there when a jar has no META-INF; a failure still stops (set -e)
    if [ -f "$j" ]; then unzip -qo "$j" -x 'META-INF/*' -d "$dest" 2>/dev/null; fi
  done
  [ "$dest" = "$T/classes" ] || continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
# -m: write R.java under package folders (without it every R.java lands on the same file)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} -J "$T/generated-sources/r" -F "$T/app-res.apk"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > "$T/aar-test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app-res.apk
android_custom_package=$app_pkg
PROPS

if [ ! -f "$T/stub-tls.p12" ]; then
  san=$(tr ' ' '\n' < stubs/hosts | grep -v '^127\.' | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -storetype PKCS12 -keystore "$T/stub-tls.p12" -storepass stubpass -keypass stubpass \
    -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=$san" >/dev/null 2>&1
fi
