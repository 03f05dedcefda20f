#!/usr/bin/env bash
# ./run.sh test   builds the plug-in, the stand-ins and the IDE product and runs all tests
#                 (fetches Maven 3.9.16 from Maven Central when missing; uses Xvfb when there is no display)
# ./run.sh start  starts the DTCN and DTSP stand-in servers and the IDE with this plug-in
set -euo pipefail
cd "$(dirname "$0")"
TOOLS=${TOOLS:-$HOME/.cache/debugtool-tools}
MVN=$TOOLS/apache-maven-3.9.16/bin/mvn

if [ ! -x "$MVN" ]; then
  mkdir -p "$TOOLS"
  (cd "$TOOLS" && mvn -B -q dependency:copy -Dartifact=org.apache.maven:apache-maven:3.9.16:tar.gz:bin -DoutputDirectory=.)
  tar xzf "$TOOLS/apache-maven-3.9.16-bin.tar.gz" -C "$TOOLS"
fi

# run "$@" on the display, or on a virtual one when there is none
on_display() {
  if [ -n "${DISPLAY:-}" ]; then "$@"; else xvfb-run -a -s "-screen 0 1600x1000x24" "$@"; fi
}

case "${1:-}" in
test)
  on_display "$MVN" -B clean verify
  ;;
start)
  IDE=product/target/products/debugtool.ide/linux/gtk/$(uname -m)
  [ -d "$IDE" ] || "$MVN" -B verify -DskipTests
  ACCOUNT=${ACCOUNT:-USER1:secret}
  # a fresh workspace, or the one of an earlier start: RUN=/tmp/debugtool.XXXXXX ./run.sh start
  RUN=${RUN:-$(mktemp -d /tmp/debugtool.XXXXXX)}
  java stubs/dtcn-server/DtcnServer.java --port "${DTCN_PORT:-8080}" --account "$ACCOUNT" > "$RUN/dtcn.log" 2>&1 &
  java stubs/dtsp-server/DtspServer.java --port "${DTSP_PORT:-2800}" --account "$ACCOUNT" \
    --state "$RUN/datasets.properties" > "$RUN/dtsp.log" 2>&1 &
  trap 'kill $(jobs -p) 2>/dev/null' EXIT
  echo "secure storage password" > "$RUN/password"
  echo "stand-in logs, workspace and secure storage: $RUN"
  IMSBTS=()
  if [ -n "${IMSBTS_LOADMODULES:-}" ]; then
    IMSBTS=(-Dimsbts.loadModules="$IMSBTS_LOADMODULES" -Dimsbts.imsIds="${IMSBTS_IMSIDS:-}"
            -Dimsbts.tranIds="${IMSBTS_TRANIDS:-}" -Dimsbts.silent="${IMSBTS_SILENT:-false}")
  fi
  # the IDE trusts the stand-ins' key (HTTPS and the DTSP socket) through the plug-in's truststore resource
  on_display java -Djavax.net.ssl.trustStore=com.ibm.pdt.debugtool.profile/src/main/java/com/ibm/pdt/debugtool/profile/util/truststore \
    -Djavax.net.ssl.trustStorePassword='<TRUSTSTORE_PASSWORD>' -Dcics.programs="${CICS_PROGRAMS:-PROG1,PROG2,PROG3}" -Dcics.transactions="${CICS_TRANSACTIONS:-TRN1,TRN2}" \
    "${IMSBTS[@]}" -jar "$IDE"/plugins/org.eclipse.equinox.launcher_*.jar -consolelog -data "$RUN/workspace" \
    -eclipse.password "$RUN/password" -eclipse.keyring "$RUN/secure_storage"
  ;;
*)
  echo "usage: $0 test|start" >&2
  exit 2
  ;;
esac
