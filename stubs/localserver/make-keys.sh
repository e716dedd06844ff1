#!/bin/sh
# Makes the stand-in server's self-signed certificate for every name in ./hosts (server.p12) and
# the trust store that holds it (truststore.p12). Password: localserver.
set -e
cd "$(dirname "$0")"
SAN=$(grep -v '^#' hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep -v '^$' | sort -u | sed 's/^/dns:/' | paste -sd, -)
rm -f server.p12 truststore.p12 server.crt
keytool -genkeypair -alias localserver -keyalg RSA -keysize 2048 -validity 36500 \
  -dname "CN=localserver" -ext "SAN=$SAN" -storetype PKCS12 -keystore server.p12 \
  -storepass localserver -keypass localserver
keytool -exportcert -alias localserver -keystore server.p12 -storepass localserver -file server.crt
keytool -importcert -noprompt -alias localserver -file server.crt -storetype PKCS12 \
  -keystore truststore.p12 -storepass localserver
rm -f server.crt
