#!/bin/bash
# Makes the stand-in server's self-signed certificate for every host name in
# stubs/standin/server/hosts: target/standin/server.p12 (key) and target/standin/trust.p12 (trust
# store for javax.net.ssl.trustStore). Usage: build/standin-cert.sh <target dir>
set -e
out="${1:-target}/standin"
mkdir -p "$out"
# The server and the app's host names share one loopback address, taken from the build folder, so that
# builds in other folders of this machine run their own stand-in server beside this one.
sum=$(pwd | cksum | cut -d' ' -f1)
sed "s/^127\.0\.0\.1/127.$((sum % 250 + 1)).$((sum / 250 % 250 + 1)).1/" "$(dirname "$0")/../stubs/standin/server/hosts" > "$out/hosts"
[ -f "$out/trust.p12" ] && exit 0
san=$(grep -v '^#' "$(dirname "$0")/../stubs/standin/server/hosts" | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit \
  -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=standin" -ext "san=$san" >/dev/null 2>&1
keytool -exportcert -rfc -keystore "$out/server.p12" -storepass changeit -alias standin -file "$out/standin.cer" >/dev/null 2>&1
keytool -importcert -noprompt -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit -alias standin -file "$out/standin.cer" >/dev/null 2>&1
