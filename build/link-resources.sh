#!/usr/bin/env bash
# Android's build steps that Maven lacks, run by pom.xml before javac: unpacks the AAR libraries
# that maven-dependency-plugin copied to target/aars (and target/test-aars), puts their classes on
# the class path, links the app's and the libraries' resources with aapt2 into
# target/resources.ap_ (the assets inside), writes the R classes to target/generated-sources/r and
# tells Robolectric where the linked resources are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res-zips" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res-zips" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

libs=()
packages=()
for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    case "$aar" in */test-aars/*) classes="$T/test-classes" ;; *) classes="$T/classes" ;; esac
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ "$classes" = "$T/classes" ] || continue
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/res-zips/$name.zip"
        libs+=("$T/res-zips/$name.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # src/main/java/androidx/cardview/R.java is the project's own.
        [ "$package" = androidx.cardview ] || packages+=("$package")
    fi
done

# The ids of the project's androidx.cardview.R stay as they are in the linked table.
type=
while read -r line; do
    if [[ $line =~ class\ ([a-z]+)\ \{ ]]; then
        type=${BASH_REMATCH[1]}
    elif [[ $type != styleable && $line =~ int\ ([A-Za-z0-9_]+)\ =\ ([0-9]+)\; ]]; then
        name=${BASH_REMATCH[1]}
        [ "$type" = style ] && name=${name//_/.}
        printf 'ca.telbetor.nickelnavigator:%s/%s = 0x%08x\n' "$type" "$name" "${BASH_REMATCH[2]}"
    fi
done < src/main/java/androidx/cardview/R.java > "$T/stable-ids.txt"

aapt2 compile --dir src/main/res -o "$T/res-zips/app.zip"
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -o "$T/resources.ap_" \
    --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    --auto-add-overlay --stable-ids "$T/stable-ids.txt" -A src/main/assets \
    "${libs[@]}" -R "$T/res-zips/app.zip"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ca.telbetor.nickelnavigator
PROPERTIES
