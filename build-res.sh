#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-resources) in the project directory.
set -eu
T=target
R=src/main/java/com/belmedor/zhengzhouxing/activity/R.java
MANIFEST=src/main/AndroidManifest.xml
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)

# 1. Class path: the classes.jar of each AAR (copied to target/aar/<scope>/ by
#    maven-dependency-plugin) goes into target/test-classes for test-scoped AARs,
#    into target/classes for all others.
for a in "$T"/aar/*/*.aar; do
  [ -f "$a" ] || continue
  case "$a" in "$T"/aar/test/*) d="$T/test-classes" ;; *) d="$T/classes" ;; esac
  mkdir -p "$d"
  unzip -qo "$a" classes.jar -d "$T/aar"
  unzip -qo "$T/aar/classes.jar" -d "$d"
done

# 2. aapt2 stable ids from the committed R.java ("pkg:type/name = 0x7f0a0001").
#    R.java spells a '.' in a resource name as '_', so dotted names come from res/values*.
{ grep -rhoE 'name="[^"]*\.[^"]*"' src/main/res/values* 2>/dev/null || true; } |
  sed 's/name="\(.*\)"/\1/' > "$T/dotted-names.txt"
awk -v pkg="$PKG" '
  FILENAME == ARGV[1] { k = $0; gsub(/\./, "_", k); dotted[k] = $0; next }
  $4 == "class" { type = $5; next }
  $4 == "int" && type != "styleable" {
    name = $5; if (name in dotted) name = dotted[name]
    v = $7; sub(/;.*/, "", v)
    printf "%s:%s/%s = 0x%08x\n", pkg, type, name, v
  }' "$T/dotted-names.txt" "$R" > "$T/stable-ids.txt"

# 3. Resources: compile, then link into a resource APK whose ids are those of R.java.
rm -rf "$T/res.zip"
aapt2 compile --dir src/main/res -o "$T/res.zip"
set -- 
[ -d src/main/assets ] && set -- -A src/main/assets
aapt2 link -o "$T/resources.ap_" "$@" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$MANIFEST" --stable-ids "$T/stable-ids.txt" "$T/res.zip"

# 4. Robolectric reads these from the test class path.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOC
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/resources.ap_
EOC

# 5. The stand-in server's key (stubs/server) for the app's and the map's host names, and a
#    truststore that the JVM of the tests and of the start trusts; made once, not committed.
S=$T/stubs
if [ ! -f "$S/truststore.p12" ]; then
  mkdir -p "$S"
  rm -f "$S/server.p12" "$S/stub.crt"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.transit.example \
    -ext SAN=dns:api.transit.example,dns:line.transit.example,dns:custom.transit.example,dns:cloud.mapvendor.example,dns:map.mapvendor.example,dns:localhost,ip:127.0.0.1 \
    -storetype PKCS12 -keystore "$S/server.p12" -storepass changeit -keypass changeit
  keytool -exportcert -rfc -alias stub -keystore "$S/server.p12" -storepass changeit -file "$S/stub.crt" >/dev/null
  keytool -importcert -noprompt -alias stub -file "$S/stub.crt" -storetype PKCS12 \
    -keystore "$S/truststore.p12" -storepass changeit >/dev/null
fi
