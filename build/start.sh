#!/bin/sh
# README's start command: starts the MQTT broker, then the app under Robolectric (its host here)
# with the stand-in servers of stubs/server running in the same process; prints what the screen shows.
cd "$(dirname "$0")/.."
command -v mosquitto >/dev/null && (pgrep -x mosquitto >/dev/null || mosquitto -d -p 1883)
exec mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=true "$@"
