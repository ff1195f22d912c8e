#!/usr/bin/env bash
# Starts the provider's API stand-in (stubs/vsp) and the MIDlet in MicroEmulator's window, its
# VSP-URL setting (stubs/Voice2Mobiles.jad) pointing at the stand-in; the stand-in stops with the emulator.
set -e
cd "$(dirname "$0")"
mvn -q compile dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/classpath.txt
classpath="target/classes:$(cat target/classpath.txt)"
port=$(sed -n 's|^VSP-URL: http://127.0.0.1:\([0-9]*\)/.*|\1|p' stubs/Voice2Mobiles.jad)
java -cp "$classpath" vsp.ApiServer "$port" target/messages &
api=$!
trap 'kill $api' EXIT
java -cp "$classpath" org.microemu.app.Main --usesystemclassloader --propertiesjad stubs/Voice2Mobiles.jad "$@" org.cyrovik.Voice2Mobiles
