#!/bin/sh
# Starts our own prosody (stubs/prosody/prosody.cfg.lua, data in /tmp/mivovia-prosody) on 127.0.0.1:5222 and
# registers the users of server/stubserver/seed.json (XMPP password = md5 of the password). Safe to run again.
set -e
cd "$(dirname "$0")"
DATA=/tmp/mivovia-prosody
CFG=$PWD/prosody/prosody.cfg.lua
mkdir -p $DATA
USERS=$(grep -o '"usrId": *[0-9]*, *"login": *"[^"]*", *"password": *"[^"]*"' server/stubserver/seed.json \
	| sed -E 's/"usrId": *([0-9]+).*"password": *"([^"]*)"/\1 \2/')
echo "$USERS" | while read id pw; do
	prosodyctl --config "$CFG" register "$id" localhost "$(printf %s "$pw" | md5sum | cut -d' ' -f1)"
done
PID=$(cat $DATA/prosody.pid 2>/dev/null || true)
if [ -z "$PID" ] || ! kill -0 "$PID" 2>/dev/null; then
	{ echo "[mivovia]"; echo "$USERS" | grep -v '^10000 ' | sed 's/ .*/@localhost/'; } > $DATA/groups.txt
	prosody --config "$CFG" -D
	for i in $(seq 50); do
		PID=$(cat $DATA/prosody.pid 2>/dev/null || true)
		[ -n "$PID" ] && ss -ltnp | grep -q "127.0.0.1:5222 .*pid=$PID," && break
		sleep 0.1
	done
fi
if ! ss -ltnp | grep -q "127.0.0.1:5222 .*pid=$PID,"; then
	echo "prosody does not listen on 127.0.0.1:5222, see $DATA/prosody.log" >&2
	exit 1
fi
echo "prosody running, pid $PID; stop: kill $PID"
