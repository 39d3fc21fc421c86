#!/usr/bin/env bash
# Starts ShopService (stubs/shopservice/ShopService.java), a small working stand-in for the shop's SOAP web service,
# which can't be had; the SMS gateway is not rebuilt, verification codes are printed to the log.
# Starts it in the background only if 127.0.0.1:PORT (first argument, default 8088) isn't answering yet, then waits until it answers (max ~20 s).
# Log: ${TMPDIR:-/tmp}/shopservice.log, the same place whichever checkout started it. Works from the project root (or anywhere): stubs/shopservice/start.sh
[ -n "$BASH_VERSION" ] || exec bash "$0" "$@"
cd "$(dirname "$0")/../.." || exit 1
PORT=${1:-8088}
up() { (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; }
LOG=${TMPDIR:-/tmp}/shopservice.log
up && exit 0
nohup java stubs/shopservice/ShopService.java $PORT </dev/null >"$LOG" 2>&1 &
for i in $(seq 40); do
	sleep 0.5
	up && exit 0
done
echo "shop service did not answer on 127.0.0.1:$PORT; see $LOG" >&2
exit 1
