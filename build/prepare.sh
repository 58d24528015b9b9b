#!/usr/bin/env bash
# Build step for what Maven lacks for an Android app: unpacks the AARs' classes onto the class path and
# compiles the resources with Debian's aapt into target/resources.ap_ (what Robolectric loads) and the
# libraries' R classes. The app's own R.java stays as committed; its ids are checked against aapt's.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-x" "$T/aar-res"

unpack() { # $1 = aar, $2 = classes dir
    local x="$T/aar-x/$(basename "$1" .aar)"
    rm -rf "$x"; mkdir -p "$x"; unzip -qo "$1" -d "$x"
    if [ -f "$x/classes.jar" ]; then unzip -qo "$x/classes.jar" -d "$2"; fi
    for j in "$x"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
}

if [ ! -f "$T/aars.done" ]; then
    for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
    for aar in "$T"/aars/all/*.aar; do
        [ -f "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
    done
    touch "$T/aars.done"
fi

res=() pkgs=()
for aar in "$T"/aars/main/*.aar; do
    name=$(basename "$aar" .aar) x="$T/aar-x/$(basename "$aar" .aar)"
    [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] || continue
    rm -rf "$T/aar-res/$name"; cp -r "$x/res" "$T/aar-res/$name"
    # aapt knows API 29: drop lStar (API 31) and write ids in the older form.
    find "$T/aar-res/$name" -name '*.xml' -exec sed -i -e '/android:lStar/d' \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$T/aar-res/$name")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/aapt-gen"; mkdir -p "$T/aapt-gen"
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FW" -F "$T/resources.ap_" -m -J "$T/aapt-gen" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --output-text-symbols "$T"
rm -f "$T/aapt-gen/com/galtelio/musiclib/R.java"

# Every id of the committed R.java must be the one aapt gave.
awk '/static final class/ { t = $5 } /public static int/ { gsub(/;/, ""); print "int", t, $4, $6 }' \
    src/main/java/com/galtelio/musiclib/R.java | sort > "$T/R.java.txt"
missing=$(grep -vxFf "$T/R.txt" "$T/R.java.txt" || true)
if [ -n "$missing" ]; then echo "Resource ids differ from R.java:"; echo "$missing"; exit 1; fi
