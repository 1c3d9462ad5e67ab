#!/bin/sh
# Starts the stand-in for the app's servers (StandInServer.java: the middleware API of
# online.calsabex.tv, the calsabex.tv site, stream and picture hosts) in its own JVM.
# Usage: stubs/server/start.sh DIR
# Makes in DIR: server.p12 (key + self-signed certificate for every host name below),
# server.crt, truststore.jks (password "changeit") for the app's JVM, hosts (for
# -Djdk.net.hosts.file), classes/, server.log and server.pid; then waits until it answers.
# The app's JVM needs:
#   -Djdk.net.hosts.file=DIR/hosts -Djavax.net.ssl.trustStore=DIR/truststore.jks
#   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=JKS
# Ports: https 443 and http 80 on 127.0.0.1 (STANDIN_HTTPS_PORT / STANDIN_HTTP_PORT to change).
set -e
[ -n "$1" ] || { echo "usage: $0 DIR" >&2; exit 2; }
SRC=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1"
DIR=$(cd "$1" && pwd)
HTTPS_PORT=${STANDIN_HTTPS_PORT:-443}
HTTP_PORT=${STANDIN_HTTP_PORT:-80}
PASS=changeit
HOSTS="online.calsabex.tv calsabex.tv www.calsabex.tv str1.calsabex.tv str2.calsabex.tv api.tvservice.example tvservice.example crash.tvservice.example service.syncdata24.net streaming-service.example vendor.example online.streamhost.example"

if [ -f "$DIR/server.pid" ] && kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null; then
    echo "stand-in server already running (pid $(cat "$DIR/server.pid"))" >&2
    exit 1
fi
rm -rf "$DIR/server.p12" "$DIR/server.crt" "$DIR/truststore.jks" "$DIR/classes"

SAN="ip:127.0.0.1,dns:localhost"
for h in $HOSTS; do SAN="$SAN,dns:$h"; done
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 30 \
    -dname "CN=online.calsabex.tv, O=Stand-in" -ext "SAN=$SAN" \
    -storetype PKCS12 -keystore "$DIR/server.p12" -storepass $PASS -keypass $PASS >/dev/null 2>&1
keytool -exportcert -rfc -alias standin -keystore "$DIR/server.p12" -storepass $PASS -file "$DIR/server.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias standin -file "$DIR/server.crt" \
    -storetype JKS -keystore "$DIR/truststore.jks" -storepass $PASS >/dev/null 2>&1

{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > "$DIR/hosts"

javac -nowarn -d "$DIR/classes" "$SRC/StandInServer.java"
nohup java -Djava.awt.headless=true -cp "$DIR/classes" StandInServer \
    "$DIR/server.p12" $PASS "$HTTPS_PORT" "$HTTP_PORT" > "$DIR/server.log" 2>&1 &
echo $! > "$DIR/server.pid"

i=0
until curl -s -o /dev/null --cacert "$DIR/server.crt" --resolve "online.calsabex.tv:$HTTPS_PORT:127.0.0.1" \
        "https://online.calsabex.tv:$HTTPS_PORT/api/json/"; do
    i=$((i + 1))
    if [ $i -ge 60 ] || ! kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null; then
        echo "stand-in server did not start; see $DIR/server.log" >&2
        cat "$DIR/server.log" >&2
        exit 1
    fi
    sleep 0.5
done
echo "stand-in server up (pid $(cat "$DIR/server.pid"))"
