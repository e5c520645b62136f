#!/usr/bin/env bash
# Builds Pult and runs all its tests. The tests run inside a network namespace of their own
# (loopback plus a veth pair with 10.77.0.1/24 and a default route), so the LAN scan and
# Wake-on-LAN reach only the TV stand-in there, never a real network. Needs root for unshare.
set -euo pipefail
cd "$(dirname "$0")"
# Everything is fetched first: the namespace has no registry.
mvn -B -q test -DskipTests dependency:get -Dartifact=org.apache.maven.surefire:surefire-junit4:3.5.2
unshare -n bash -c '
  set -e
  ip link set lo up
  ip link add pult0 type veth peer name pult1
  ip addr add 10.77.0.1/24 dev pult0
  ip link set pult0 up; ip link set pult1 up
  ip route add default dev pult0
  mvn -B -o surefire:test "$@"' bash "$@"
