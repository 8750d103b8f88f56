#!/usr/bin/env bash
# Starts the stand-ins of stubs/ on 127.0.0.1 and then the launcher against them, with a fresh
# settings directory made from stubs/jts.ini:
#   login server   127.0.0.1:4000 (plain), :4001 (TLS, self-signed certificate made at start),
#                  :4002 (the redirect target); users and passwords: stubs/users.txt
#   HTTP host      http://127.0.0.1:8080 and https://127.0.0.1:8443 (download host with the
#                  main-application stand-in and locales.jar, ads, status bulletins)
# Usage: bash stubs/start.sh [key=value ...]   (extra arguments go to the launcher, e.g.
#        username=alice; SsoRegionDamHost points the ads host at the stand-in before the misc-URLs
#        answer sets region_dam). The stand-ins' log: stubs/target/run/standins.log (second-factor codes
#        appear there). Without a display the launcher runs under xvfb-run.
set -euo pipefail
cd "$(dirname "$0")/.."
run=stubs/target/run

# 1. Build the launcher and the stand-ins (one reactor: stubs/pom.xml lists the launcher too).
mvn -B -q -Dmaven.test.skip=true -f stubs/pom.xml package
mvn -B -q -f pom.xml dependency:build-classpath -Dmdep.outputFile=stubs/target/launcher.cp

# 2. What the download host serves.
rm -rf "$run"
mkdir -p "$run/jars" "$run/settings"
cp stubs/mainapp/target/stub-mainapp.jar stubs/locales/target/locales.jar "$run/jars/"

# 3. The stand-ins; stopped when this script ends.
java -cp stubs/servers/target/stub-servers.jar stubs.StandIns "$run" stubs/users.txt > "$run/standins.log" 2>&1 &
standins=$!
trap 'kill "$standins" 2>/dev/null || true' EXIT
for _ in $(seq 1 120); do
  grep -q '\[stand-ins\] ready' "$run/standins.log" && break
  kill -0 "$standins" 2>/dev/null || { cat "$run/standins.log"; exit 1; }
  sleep 0.5
done
grep -q '\[stand-ins\] ready' "$run/standins.log" || { echo "stand-ins did not start" >&2; cat "$run/standins.log"; exit 1; }

# 4. A fresh settings directory from stubs/jts.ini; the downloaded jars go into it as well.
runabs=$(cd "$run" && pwd)
settings="$runabs/settings"
cp stubs/jts.ini "$settings/jts.ini"

# 5. The launcher.
digest=$(sha256sum "$run/jars/stub-mainapp.jar" | cut -d' ' -f1)
display=()
if [ -z "${DISPLAY:-}" ] && command -v xvfb-run >/dev/null; then
  display=(xvfb-run -a -s "-screen 0 1280x1024x24")
fi
"${display[@]}" java -cp "target/classes:$(cat stubs/target/launcher.cp)" \
  -Dobtator.autoupdate.serviceImpl=obtator.autoupdate.DummyAutoUpdateService \
  -DinstallDir="$settings" \
  -DinternalJars=stub-mainapp.jar \
  -DinternalJarsUrl=http://127.0.0.1:8080/jars \
  -DmainJarName=stub-mainapp.jar \
  -DmainJarDigest="$digest" \
  -DfullVersion=1.0 \
  -Djavax.net.ssl.trustStore="$runabs/standin-trust.p12" \
  -Djavax.net.ssl.trustStorePassword=standin \
  -Djavax.net.ssl.trustStoreType=PKCS12 \
  jclient.Launcher "$settings" SsoRegionDamHost=127.0.0.1:8443 "$@"
