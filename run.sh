#!/usr/bin/env bash
# The start: builds the app and runs it under Robolectric, its host here, the way Android would
# (application, then the manifest's launcher activity), against the server replacement in
# stubs/server, pressing the given remote keys one at a time and printing each screen.
# Usage: bash run.sh [--activity .activities.AppMembersActivity] [--no-server] [--hdhomerun] [--update] [KEY ...]
#   keys: DPAD_UP DPAD_DOWN DPAD_LEFT DPAD_RIGHT DPAD_CENTER BACK, letters, digits (KeyEvent names);
#   WAIT or WAIT:N lets five or N seconds of real time pass
set -e
cd "$(dirname "$0")"
activity=""
server=on
tuner=false
update=false
while [ "${1#--}" != "$1" ]; do
  case $1 in
    --activity) activity=$2; shift 2 ;;
    --no-server) server=off; shift ;;
    --hdhomerun) tuner=true; shift ;;
    --update) update=true; shift ;;
    *) echo "unknown option $1"; exit 2 ;;
  esac
done
mkdir -p target
if mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.keys="$*" -Dstart.activity="$activity" -Dstart.server=$server -Dstub.hdhomerun=$tuner -Dstub.update=$update > target/run.log 2>&1; then
  sed -n '/^#0 start/,/Tests run/p' target/run.log | grep -v 'Tests run'
else
  tail -40 target/run.log
  exit 1
fi
