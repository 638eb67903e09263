#!/bin/bash
# Starts and stops this project's server stand-ins (the REST stand-in in stubs/server/), which
# take the place of the app's backend on this machine.
#
#   stubs/start.sh start    make keys and certificates if missing, map the app's host names to
#                           127.0.0.1 in /etc/hosts, start the stand-ins, wait until they answer
#   stubs/start.sh stop     stop them and take the /etc/hosts lines out again
#   stubs/start.sh status   say what runs, and print the JVM trust-store options
#
# Needs root (port 443, /etc/hosts), openssl, keytool, python3 and curl. Everything it makes
# lives in stubs/server/run/ and stubs/server/jwt.key (both ignored by git).
set -euo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
SERVER="$STUBS/server"
RUN="$SERVER/run"
TLS="$RUN/tls"
JWT_KEY="$SERVER/jwt.key"          # JWK shared by the REST stand-in and (later) ejabberd
TRUSTSTORE="$TLS/truststore.p12"
TRUSTSTORE_PASS="changeit"
BIND_ADDR="127.0.0.1"
HOSTS_MARK="# chatnet stand-ins (stubs/start.sh)"

# Every host name the app's code names (BuildConfig, services/ApiClient, helper/Constant,
# AppUtils, FileUtils, XmppUtils, ConnectToXmpp, ...), found with
#   grep -rhoE '[a-zA-Z0-9-]+(\.[a-zA-Z0-9-]+)*\.example\b' src/main/java | sort -u
# They all resolve to this machine and all are in the server certificate.
HOSTS=(
  go.exampleapp.example go.chatnet.example go.chatapp.example go.chat.example
  api.chatapp.example api.example app.example www.app.example dev.invites.example
  links.chatnet.example social.example nimbly.example chainly.example chatapp.example www.example
  files.example site.example uploads.example www.calendar-vendor.example
  media.example media.chatnet.example old-media.chatnet.example media-origin.example
  media-cdn.example bucket.chatapp.example cdn.chatapp.example storage-bucket.example cdn.example
  msg.chat-server.example msg.chatnet.example
)
CHECK_URL="https://go.exampleapp.example/maintenance/"   # the Retrofit base URL's host

log() { echo "start.sh: $*"; }
die() { echo "start.sh: $*" >&2; exit 1; }

# --- keys and certificates ---------------------------------------------------------------

make_jwt_key() {
  [ -s "$JWT_KEY" ] && return
  local k
  k=$(openssl rand 32 | openssl base64 -A | tr '+/' '-_' | tr -d '=')
  umask 077
  printf '{"kty":"oct","k":"%s"}\n' "$k" > "$JWT_KEY"
  log "made $JWT_KEY"
}

make_certs() {
  mkdir -p "$TLS"
  if [ ! -s "$TLS/ca.crt" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -sha256 \
      -keyout "$TLS/ca.key" -out "$TLS/ca.crt" -subj "/CN=chatnet local stand-in CA" \
      -addext "basicConstraints=critical,CA:TRUE" -addext "keyUsage=critical,keyCertSign,cRLSign" \
      2>/dev/null
    rm -f "$TLS/server.crt" "$TRUSTSTORE"
    log "made local CA $TLS/ca.crt"
  fi
  local san
  san="subjectAltName=$(printf 'DNS:%s,' "${HOSTS[@]}")DNS:localhost,IP:127.0.0.1"
  # A new host name in HOSTS means a new server certificate.
  if [ ! -s "$TLS/server.crt" ] || [ "$(cat "$TLS/server.san" 2>/dev/null)" != "$san" ]; then
    openssl req -newkey rsa:2048 -nodes -sha256 -keyout "$TLS/server.key" -out "$TLS/server.csr" \
      -subj "/CN=${HOSTS[0]}" 2>/dev/null
    printf '%s\n' "$san" "basicConstraints=CA:FALSE" "keyUsage=critical,digitalSignature,keyEncipherment" \
      "extendedKeyUsage=serverAuth" > "$TLS/server.ext"
    openssl x509 -req -in "$TLS/server.csr" -CA "$TLS/ca.crt" -CAkey "$TLS/ca.key" -CAcreateserial \
      -days 825 -sha256 -extfile "$TLS/server.ext" -out "$TLS/server.crt" 2>/dev/null
    cat "$TLS/server.crt" "$TLS/ca.crt" > "$TLS/server-chain.crt"
    echo "$san" > "$TLS/server.san"
    log "made server certificate for ${#HOSTS[@]} host names"
  fi
  if [ ! -s "$TRUSTSTORE" ]; then
    # The JDK's own CAs plus the local one, so a JVM pointed at this store still trusts the rest.
    local jdk_cacerts
    jdk_cacerts="$(dirname "$(readlink -f "$(command -v keytool)")")/../lib/security/cacerts"
    if [ -s "$jdk_cacerts" ]; then
      keytool -importkeystore -noprompt -srckeystore "$jdk_cacerts" -srcstorepass changeit \
        -destkeystore "$TRUSTSTORE" -deststoretype PKCS12 -deststorepass "$TRUSTSTORE_PASS" >/dev/null 2>&1
    fi
    keytool -importcert -noprompt -alias chatnet-local-ca -file "$TLS/ca.crt" \
      -keystore "$TRUSTSTORE" -storetype PKCS12 -storepass "$TRUSTSTORE_PASS" >/dev/null 2>&1
    log "made trust store $TRUSTSTORE"
  fi
  printf '%s\n' "-Djavax.net.ssl.trustStore=$TRUSTSTORE" "-Djavax.net.ssl.trustStoreType=PKCS12" \
    "-Djavax.net.ssl.trustStorePassword=$TRUSTSTORE_PASS" > "$RUN/jvm-trust.options"
}

# --- /etc/hosts (rewritten in place: it may be a bind mount) ------------------------------

hosts_add() {
  local tmp
  tmp=$(mktemp)
  grep -vF "$HOSTS_MARK" /etc/hosts > "$tmp" || true
  echo "$BIND_ADDR ${HOSTS[*]} $HOSTS_MARK" >> "$tmp"
  cat "$tmp" > /etc/hosts
  rm -f "$tmp"
}

hosts_remove() {
  grep -qF "$HOSTS_MARK" /etc/hosts || return 0
  local tmp
  tmp=$(mktemp)
  grep -vF "$HOSTS_MARK" /etc/hosts > "$tmp" || true
  cat "$tmp" > /etc/hosts
  rm -f "$tmp"
}

# --- services: each has NAME_start, NAME_stop, NAME_status -------------------------------

pid_alive() { [ -s "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }

# REST stand-in: https://<any host above>:443 -> stubs/server/rest_stub.py, log in run/rest.log
REST_PID="$RUN/rest.pid"
REST_LOG="$RUN/rest.log"

rest_start() {
  if pid_alive "$REST_PID"; then log "REST stand-in already runs (pid $(cat "$REST_PID"))"; return; fi
  nohup python3 "$SERVER/rest_stub.py" --host "$BIND_ADDR" --port 443 \
    --cert "$TLS/server-chain.crt" --key "$TLS/server.key" --jwt-key "$JWT_KEY" \
    >> "$REST_LOG" 2>&1 < /dev/null &
  echo $! > "$REST_PID"
  local i
  for i in $(seq 1 50); do
    if curl -fsS --cacert "$TLS/ca.crt" -o /dev/null "$CHECK_URL" 2>/dev/null; then
      log "REST stand-in answers at https://${HOSTS[0]}/ (pid $(cat "$REST_PID"), log $REST_LOG)"
      return
    fi
    pid_alive "$REST_PID" || break
    sleep 0.2
  done
  tail -n 20 "$REST_LOG" >&2 || true
  die "REST stand-in did not come up (log $REST_LOG)"
}

rest_stop() {
  if pid_alive "$REST_PID"; then
    local pid i
    pid=$(cat "$REST_PID")
    kill "$pid"
    for i in $(seq 1 25); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    log "REST stand-in stopped (pid $pid)"
  fi
  rm -f "$REST_PID"
}

rest_status() {
  if pid_alive "$REST_PID" && curl -fsS --cacert "$TLS/ca.crt" -o /dev/null "$CHECK_URL" 2>/dev/null; then
    echo "rest: running (pid $(cat "$REST_PID")), https://${HOSTS[0]}/, log $REST_LOG"
    return 0
  fi
  echo "rest: not running"
  return 1
}

# XMPP server: Debian's ejabberd with stubs/xmpp/ejabberd.yml, c2s (STARTTLS) on 127.0.0.1:5223,
# admin API on http://127.0.0.1:5280/api. Runs as root from $RUN (the config's relative paths
# start there); its node talks to ejabberdctl-style clients on a fixed loopback port instead of
# epmd. Spool, log, pid and Erlang cookie: run/xmpp/.
XMPP_DIR="$RUN/xmpp"
XMPP_NODE="ejabberd@localhost"
XMPP_DIST_PORT=5210
XMPP_PID="$XMPP_DIR/ejabberd.pid"
XMPP_LOG="$XMPP_DIR/ejabberd.log"

# erl as ejabberdctl runs it, with this project's paths; HOME holds the cookie.
xmpp_erl() {
  env HOME="$XMPP_DIR" ERL_LIBS=/usr/lib/x86_64-linux-gnu ERL_INETRC=/etc/ejabberd/inetrc \
    ERL_CRASH_DUMP="$XMPP_DIR/erl_crash.dump" ERL_CRASH_DUMP_BYTES=0 \
    EJABBERD_CONFIG_PATH="$STUBS/xmpp/ejabberd.yml" EJABBERD_LOG_PATH="$XMPP_LOG" \
    EJABBERD_PID_PATH="$XMPP_PID" \
    erl -erl_epmd_port "$XMPP_DIST_PORT" -start_epmd false "$@"
}

# An ejabberdctl command (status, stop, register, create_room_with_opts ...) on the running node.
xmpp_ctl() {
  xmpp_erl -sname "ctl$$-$RANDOM@localhost" -hidden -noinput -dist_listen false \
    -s ejabberd_ctl -extra "$XMPP_NODE" "$@"
}

xmpp_start() {
  if pid_alive "$XMPP_PID"; then log "ejabberd already runs (pid $(cat "$XMPP_PID"))"; return; fi
  if ! [ -x /usr/sbin/ejabberdctl ]; then
    # RUNLEVEL=1: the package's own service is not started.
    apt-get update -qq
    RUNLEVEL=1 DEBIAN_FRONTEND=noninteractive apt-get install -y -qq ejabberd >/dev/null
  fi
  mkdir -p "$XMPP_DIR/spool"
  if [ ! -s "$XMPP_DIR/.erlang.cookie" ]; then
    (umask 077; openssl rand -hex 16 | tr -d '\n' > "$XMPP_DIR/.erlang.cookie")
  fi
  chmod 400 "$XMPP_DIR/.erlang.cookie"
  rm -f "$XMPP_PID"
  (cd "$RUN" && xmpp_erl -sname "$XMPP_NODE" -kernel inet_dist_use_interface '{127,0,0,1}' \
    -noinput -detached -mnesia dir "\"$XMPP_DIR/spool\"" -s ejabberd) >> "$XMPP_DIR/erl.out" 2>&1
  local i
  for i in $(seq 1 60); do
    if xmpp_ctl status >/dev/null 2>&1; then
      log "ejabberd answers on 127.0.0.1:5223 (pid $(cat "$XMPP_PID" 2>/dev/null), log $XMPP_LOG)"
      return
    fi
    sleep 0.5
  done
  tail -n 20 "$XMPP_LOG" >&2 || true
  die "ejabberd did not come up (log $XMPP_LOG)"
}

xmpp_stop() {
  if pid_alive "$XMPP_PID"; then
    local pid i
    pid=$(cat "$XMPP_PID")
    xmpp_ctl stop >/dev/null 2>&1 || kill "$pid"
    for i in $(seq 1 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
    log "ejabberd stopped (pid $pid)"
  fi
  rm -f "$XMPP_PID"
}

xmpp_status() {
  if pid_alive "$XMPP_PID" && xmpp_ctl status >/dev/null 2>&1; then
    echo "xmpp: running (pid $(cat "$XMPP_PID")), 127.0.0.1:5223, log $XMPP_LOG"
    return 0
  fi
  echo "xmpp: not running"
  return 1
}

SERVICES=(rest xmpp)

# --- commands ----------------------------------------------------------------------------

print_trust() {
  echo "CA certificate: $TLS/ca.crt (curl --cacert)"
  echo "JVM trust store: $(tr '\n' ' ' < "$RUN/jvm-trust.options")"
  echo "  (the same options, one a line: $RUN/jvm-trust.options)"
}

cmd="${1:-}"
case "$cmd" in
  start)
    [ "$(id -u)" = 0 ] || die "needs root (port 443 and /etc/hosts)"
    for tool in openssl keytool python3 curl; do command -v "$tool" >/dev/null || die "$tool is missing"; done
    mkdir -p "$RUN"
    make_jwt_key
    make_certs
    hosts_add
    for svc in "${SERVICES[@]}"; do "${svc}_start"; done
    print_trust
    ;;
  stop)
    for ((i=${#SERVICES[@]}-1; i>=0; i--)); do "${SERVICES[$i]}_stop"; done
    hosts_remove
    ;;
  status)
    rc=0
    for svc in "${SERVICES[@]}"; do "${svc}_status" || rc=1; done
    [ -s "$RUN/jvm-trust.options" ] && print_trust
    exit $rc
    ;;
  *)
    echo "usage: $0 start|stop|status" >&2
    exit 2
    ;;
esac
