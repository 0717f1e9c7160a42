#!/usr/bin/env bash
# Builds when needed, starts the stand-in server on 127.0.0.1:8123 and opens the program in
# MicroEmulator's window. Type 2 and Enter in this terminal for the homescreen key 2.
set -e
cd "$(dirname "$0")"
if [ ! -f target/classpath.txt ] || [ -n "$(find src stubs pom.xml -newer target/classpath.txt -print -quit)" ]; then
  mvn -q -DskipTests package
fi
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" stubserver.StubServer 8123 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 1
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8123 -cp "$CP" org.microemu.app.Main \
  --appclassloader system --propertiesjad MobileTV.jad com.sonyericsson.tvm.ui.MobileTVMIDlet
