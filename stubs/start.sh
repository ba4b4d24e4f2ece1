#!/bin/bash
# Starts the launcher the way its users do (-fromExe -updater <base64 path>), against the stand-ins in stubs/:
# Xvfb when there is no display, then the stub server (stubs/server, which stands in for the launcher's https
# hosts), then target/launcher.jar; the stub server stops when the launcher ends.
# Usage, from anywhere:  stubs/start.sh [--cloudflare]     (--cloudflare: every stub answer is a Cloudflare 503)
# HOME=/some/dir stubs/start.sh keeps the launcher's data folder under /some/dir (it is passed as user.home).
# The stub server binds 127.0.0.1:443, which needs root or CAP_NET_BIND_SERVICE.
set -e
cd "$(dirname "$0")/.."

export PROCESSOR_ARCHITECTURE=AMD64
# Folders open through the file manager stand-in in stubs/desktop.
export XDG_DATA_DIRS="$PWD/stubs/desktop:/usr/share"

if [ -z "$DISPLAY" ]; then
    N=99
    while [ -e /tmp/.X$N-lock ]; do N=$((N + 1)); done
    Xvfb :$N -screen 0 1280x800x24 >/dev/null 2>&1 &
    XVFB=$!
    export DISPLAY=:$N
fi

java stubs/server/StubServer.java target/launcher.jar "$@" &
STUB=$!
trap 'kill $STUB 2>/dev/null; [ -n "$XVFB" ] && kill $XVFB 2>/dev/null; true' EXIT

# Wait until the stub server answers (it compiles the game stand-in first).
for i in $(seq 1 60); do
    (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
    kill -0 $STUB 2>/dev/null || { echo "stub server did not start" >&2; exit 1; }
    sleep 1
done

# The updater agent's path; it does not exist here, so the launcher keeps and checks its own copy in .data.
AGENT=$(printf '%s' "$PWD/target/upd-agent.exe" | base64 -w0)

java -Djdk.net.hosts.file="$PWD/stubs/hosts" \
     -Djavax.net.ssl.trustStore="$PWD/stubs/tls/trust.p12" -Djavax.net.ssl.trustStorePassword=stubpass \
     -Djavax.net.ssl.trustStoreType=PKCS12 \
     -Duser.home="$HOME" \
     -jar target/launcher.jar -fromExe -updater "$AGENT"
