#!/bin/sh
# Stands for the TLS certificate of the hosts the app names (see stubs/server/hosts): makes a
# self-signed certificate for all of them (and 127.0.0.1) with keytool, in a JKS key store with
# password "changeit". The same file is the server's key store and the client's trust store.
# Usage: make-keystore.sh OUT.jks
set -e
OUT="${1:?usage: make-keystore.sh OUT.jks}"
rm -f "$OUT"
mkdir -p "$(dirname "$OUT")"
SAN="dns:localhost,ip:127.0.0.1"
for h in $(grep -v '^#' "$(dirname "$0")/hosts" | awk '{print $2}' | grep -v '^localhost$'); do
  SAN="$SAN,dns:$h"
done
keytool -genkeypair -noprompt -alias stub-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=demotenant.streamhost.example, O=EiTV stub server" -ext "SAN=$SAN" \
  -keystore "$OUT" -storetype JKS -storepass changeit -keypass changeit 2>/dev/null
# The same certificate also as a trusted entry, for trust managers that read only those.
keytool -exportcert -rfc -alias stub-server -keystore "$OUT" -storepass changeit -file "$OUT.pem" 2>/dev/null
keytool -importcert -noprompt -alias stub-trusted -file "$OUT.pem" -keystore "$OUT" -storepass changeit 2>/dev/null
rm -f "$OUT.pem"
