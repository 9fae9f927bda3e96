#!/bin/bash
# Builds the stand-in for the native CF library that com.selvarel.cf.CFJni loads:
#   libcrypto.so -> the system's OpenSSL libcrypto (package libssl-dev), linked, not built
#   libcfile.so  -> cfile.c (CF file format), libCFJNI.so -> CFJNI.c (JNI layer, headers from javac -h)
# Usage (from any directory): bash stubs/native/build.sh [out-dir=target/native] [header-dir=target/native-h]
set -e
cd "$(dirname "$0")/../.."
OUT=${1:-target/native}
HDR=${2:-target/native-h}
J=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
mkdir -p "$OUT" "$HDR"
javac -h "$HDR" -d "$HDR/cls" -sourcepath src/main/java src/main/java/com/selvarel/cf/CFJni.java
SYS=$(readlink -f "$(gcc -print-file-name=libcrypto.so)")
if [ ! -f "$SYS" ]; then echo "libcrypto.so not found: apt-get install -y libssl-dev" >&2; exit 1; fi
ln -sf "$SYS" "$OUT/libcrypto.so"
gcc -shared -fPIC -O2 -Istubs/native -Wl,-soname,libcfile.so \
    -o "$OUT/libcfile.so" stubs/native/cfile.c -L"$OUT" -lcrypto
gcc -shared -fPIC -O2 -I"$J/include" -I"$J/include/linux" -I"$HDR" -Istubs/native \
    -Wl,-soname,libCFJNI.so -Wl,-rpath,'$ORIGIN' \
    -o "$OUT/libCFJNI.so" stubs/native/CFJNI.c -L"$OUT" -lcfile
