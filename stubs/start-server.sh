#!/usr/bin/env bash
# STAND-IN: starts the stand-in generation server of stubs/src (the real server can't be had
# here), from the repository root, after `mvn -B compile`.
#   stubs/start-server.sh [root folder [SSL registry port [plain registry port [service]]]]
# Defaults: target/stand-in-server, 2099, 1099, robotran, as the sample configurations use.
# On first start it makes ROOT/server.p12 and ROOT/truststore.p12 (password "robotran") with
# keytool and seeds ROOT/config from stubs/accounts.
set -eu
cd "$(dirname "$0")/.."
[ -d target/classes ] || mvn -q -B compile
mkdir -p target/stubs
javac -d target/stubs -cp target/classes $(find stubs/src -name '*.java')
exec java -cp target/classes:target/stubs standin.StandInServer "$@"
