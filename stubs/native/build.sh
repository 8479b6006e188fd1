#!/bin/sh
# Builds the stand-ins for the native libraries (one C file each) into $1, for the machine's own
# architecture, against the JDK's JNI headers.
set -e
OUT="$1"
D=$(dirname "$0")
J="$JAVA_HOME"
[ -f "$J/include/jni.h" ] || J=$(dirname $(dirname $(readlink -f $(which javac))))
mkdir -p "$OUT"
for lib in CameraControl_jni AVCodec_jni live555 P2PClient_jni; do
  gcc -O2 -shared -fPIC -I"$J/include" -I"$J/include/linux" -o "$OUT/lib$lib.so" "$D/$lib.c" -lpthread
done
