#!/bin/sh
# Stub replacement of the app's backend: makes the self-signed certificate and the trust store if missing
# (in run/, not committed), starts ShopServer in the background (pid in run/server.pid, log in run/server.log)
# and waits until it answers. Port: $1 or STUB_PORT, default 443.
set -e
D=$(cd "$(dirname "$0")" && pwd)
R="$D/run"
PORT=${1:-${STUB_PORT:-443}}
mkdir -p "$R"
if [ ! -f "$R/server.p12" ]; then
    rm -f "$R/server.crt" "$R/truststore.jks"
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.app.example" \
        -ext "SAN=dns:api.app.example,dns:api.shop.example,dns:api.store.example,dns:api.service-host.example,dns:localhost" \
        -storetype PKCS12 -keystore "$R/server.p12" -storepass changeit -keypass changeit
fi
[ -f "$R/server.crt" ] || keytool -exportcert -rfc -alias stub -keystore "$R/server.p12" -storepass changeit -file "$R/server.crt"
[ -f "$R/truststore.jks" ] || keytool -importcert -noprompt -alias stub -file "$R/server.crt" \
    -storetype JKS -keystore "$R/truststore.jks" -storepass changeit
if [ -f "$R/server.pid" ] && kill -0 "$(cat "$R/server.pid")" 2>/dev/null; then
    echo "stub server already running (pid $(cat "$R/server.pid"))"
    exit 0
fi
cd "$D/../.."
nohup java "$D/ShopServer.java" "$PORT" > "$R/server.log" 2>&1 &
echo $! > "$R/server.pid"
i=0
while [ $i -lt 60 ]; do
    if curl -sf --cacert "$R/server.crt" "https://localhost:$PORT/app-api/api/app/appVersion" -o /dev/null; then
        echo "stub server running on port $PORT (pid $(cat "$R/server.pid")), log $R/server.log"
        exit 0
    fi
    kill -0 "$(cat "$R/server.pid")" 2>/dev/null || break
    sleep 1
    i=$((i + 1))
done
echo "stub server did not start:" >&2
cat "$R/server.log" >&2
exit 1
