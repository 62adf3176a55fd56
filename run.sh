#!/bin/sh
# Starts the app under Robolectric with the backend stand-in and reads commands from standard input
# (see README). Builds first when a source is newer than the build. BUILD_DIR picks the build directory.
set -e
here=$PWD
cd "$(dirname "$0")"
B=${BUILD_DIR:-target}
case $B in /*) ;; *) B=$PWD/$B ;; esac
mvnq() { mvn -q -o -DbuildDir="$B" "$@" </dev/null >&2 || mvn -q -DbuildDir="$B" "$@" </dev/null >&2; }
host=$B/test-classes/com/zl/ksassist/host/AppHost.class
if [ ! -f "$host" ] || [ -n "$(find src stubs pom.xml -newer "$host" -print -quit)" ]; then
	mvnq test-compile
fi
if [ ! -f "$B/host.cp" ] || [ pom.xml -nt "$B/host.cp" ]; then
	mvnq dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$B/host.cp"
fi
cp=$B/test-classes:$B/classes:$B/aar/monitor-1.8.0.jar:$B/aar/espresso-idling-resource-3.7.0.jar:$(cat "$B/host.cp")
exec java -Drobolectric.usePreinstrumentedJars=false -Dhost.cwd="$here" -cp "$cp" com.zl.ksassist.host.AppHost
