#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root, after the AARs are copied to
# target/aar-main (the app's) and target/aar-test (all, the tests' among them). Puts the AARs' classes on the class paths, then runs
# Debian's aapt on the app's and the libraries' resources: R.java for the app and each library,
# the resources apk and the config that Robolectric loads.
set -euo pipefail
t=target
res=(-S src/main/res)
packages=()
for kind in main test; do
    out=$t/classes
    [ $kind = test ] && out=$t/test-classes
    mkdir -p $out
    for aar in $t/aar-$kind/*.aar; do
        [ $kind = test ] && [ -e $t/aar-main/$(basename "$aar") ] && continue
        dir=$t/aar/$(basename "$aar" .aar)
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d $out
        done
        if [ $kind = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            # aapt v1 does not read <id name="x"/>
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_

config=$t/test-classes/com/android/tools
mkdir -p $config
cat > $config/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=ru.cylenex.sensortest
EOF
