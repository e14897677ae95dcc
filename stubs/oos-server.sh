#!/usr/bin/env bash
# Stand-in for the CTYun OOS service: S3Proxy on this machine with a filesystem store under target/,
# its demo key and one bucket. Runs the command given to it while the server is up, stops the
# server afterwards and exits with the command's status.
set -u
cd "$(dirname "$0")/.."
conf=stubs/oos-server.conf
jar=target/oos/s3proxy-2.6.0-jar-with-dependencies.jar
setting() { sed -n "s/^$1=//p" $conf; }
export OOS_ENDPOINT=$(setting s3proxy.endpoint) OOS_ACCESS_KEY=$(setting s3proxy.identity) \
        OOS_SECRET_KEY=$(setting s3proxy.credential) OOS_BUCKET=demo-bucket
[ -f $jar ] || mvn -q -B dependency:copy -Dartifact=org.gaul:s3proxy:2.6.0:jar:jar-with-dependencies \
        -DoutputDirectory=target/oos || exit 1
mkdir -p "$(setting jclouds.filesystem.basedir)/$OOS_BUCKET"
java -jar $jar --properties $conf > target/oos/server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null' EXIT
for i in $(seq 60); do
        curl -s -o /dev/null "$OOS_ENDPOINT" && break
        kill -0 $server 2>/dev/null || { cat target/oos/server.log; exit 1; }
        sleep 1
done
"$@"
