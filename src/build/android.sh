#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): unpacks the AARs that target/aars holds, makes R and
# the resource package with aapt, and builds the native library "keys" with the server addresses.
# Arguments: TARGET_DIR JAVA_HOME NATIVE_DIR JSON_URL CUSTOM_ADS_URL UPDATE_URL MORE_APPS_URL
set -e
T=$1; JH=$2; NATIVE=$3
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$NATIVE"
RES=(); PKGS=()
for f in "$T"/aars/*.aar; do
    d=${f%.aar}
    [ -d "$d" ] || unzip -qo "$f" -d "$d"
    # The androidx.test AARs are Robolectric's own (test scope); the others are the app's.
    case $(basename "$f") in androidx.*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    done
    if [ "$out" = "$T/classes" ]; then
        [ -d "$d/res" ] && RES+=(-S "$d/res")
        PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" -J "$T/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
gcc -shared -fPIC -O2 -o "$NATIVE/libkeys.so" src/main/cpp/keys.c -I"$JH/include" -I"$JH/include/linux" \
    -DJSON_URL="\"$4\"" -DCUSTOM_ADS_URL="\"$5\"" -DUPDATE_URL="\"$6\"" -DMORE_APPS_URL="\"$7\""
