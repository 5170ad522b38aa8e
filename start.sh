#!/usr/bin/env bash
# Builds the sample content bundle, starts the stand-in content and subscription services on loopback,
# and starts the app in Robolectric (StartExample), which writes the screen it shows to target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p target/sample-bundles
rm -f target/sample-bundles/sample.sqlite
python3 -c "import sqlite3; sqlite3.connect('target/sample-bundles/sample.sqlite').executescript(open('stubs/content/schema.sql').read() + open('stubs/content/sample.sql').read())"
java stubs/servers/ContentServer.java 8181 target/sample-bundles & content=$!
java stubs/servers/SubscriptionServer.java 8182 & subscription=$!
trap 'kill $content $subscription' EXIT
sleep 3
mvn -B -q test -Dtest=StartExample -Dcontent.server=http://127.0.0.1:8181/mcds -Dsubscription.server=http://127.0.0.1:8182
